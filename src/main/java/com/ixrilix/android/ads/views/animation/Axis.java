package com.ixrilix.android.ads.views.animation;

/** The axis an entrance effect moves along. */
public enum Axis {
	EHorizontal, EVertical
}
