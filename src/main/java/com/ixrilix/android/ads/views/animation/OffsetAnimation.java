package com.ixrilix.android.ads.views.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view along an axis through offsets in pixels, in equal steps of time: {w, -60, 0}
 * slides it in from w and lets it overshoot by 60 before it rests.
 */
public class OffsetAnimation extends Animation {
	private final Axis axis;
	private final int[] offsets;

	public OffsetAnimation(Axis axis, int[] offsets) {
		this.axis = axis;
		this.offsets = offsets;
	}

	@Override
	protected void applyTransformation(float time, Transformation t) {
		float position = time * (offsets.length - 1);
		int step = Math.min((int) position, offsets.length - 2);
		float offset = offsets[step] + (offsets[step + 1] - offsets[step]) * (position - step);
		if (axis == Axis.EHorizontal) {
			t.getMatrix().setTranslate(offset, 0);
		} else {
			t.getMatrix().setTranslate(0, offset);
		}
	}
}
