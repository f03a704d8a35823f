package com.ixrilix.android.ads.views.a;

/** The axis an entrance effect moves along. */
public enum o {
	EHorizontal, EVertical
}
