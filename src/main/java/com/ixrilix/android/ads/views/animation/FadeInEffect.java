/*
 * Fades a content view from fully transparent to opaque over one second when play is called.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.AlphaAnimation;

import com.ixrilix.android.ads.views.ContentView;

/** The fade-in effect. */
public class FadeInEffect {
	private final ContentView view;

	public FadeInEffect(ContentView view) {
		this.view = view;
	}

	public void play() {
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(1000L);
		view.startAnimation(fade);
	}
}
