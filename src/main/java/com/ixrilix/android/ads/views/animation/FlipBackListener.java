package com.ixrilix.android.ads.views.animation;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.ixrilix.android.ads.views.ContentView;

/**
 * The second half of the flip: when the view has turned edge-on, it turns on from 270 to 360
 * degrees and comes back to the front.
 */
public class FlipBackListener implements Animation.AnimationListener {
	private final ContentView view;
	private final float centerX;
	private final float centerY;

	public FlipBackListener(ContentView view, float centerX, float centerY) {
		this.view = view;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Rotate3dAnimation back = new Rotate3dAnimation(270, 360, centerX, centerY, false);
		back.setDuration(750L);
		back.setFillAfter(true);
		back.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(back);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
