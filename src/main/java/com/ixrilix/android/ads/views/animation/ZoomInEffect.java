/*
 * Zooms a content view in from nothing to full size, about its own centre, over one second.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.ixrilix.android.ads.views.ContentView;

/** The zoom-in effect: the view grows from its centre. */
public class ZoomInEffect {
	private final ContentView view;

	public ZoomInEffect(ContentView view) {
		this.view = view;
	}

	public void play() {
		ScaleAnimation zoom = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		zoom.setDuration(1000L);
		// The overshoot interpolator lets the scale pass 1 briefly before settling, so the view
		// bounces at the end.
		zoom.setInterpolator(new OvershootInterpolator());
		view.startAnimation(zoom);
	}
}
