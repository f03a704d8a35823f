package com.ixrilix.android.ads.views.a;

import android.view.animation.AlphaAnimation;

import com.ixrilix.android.ads.views.ContentView;

/** The fade-in effect. */
public class i {
	private final ContentView view;

	public i(ContentView view) {
		this.view = view;
	}

	public void a() {
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(1000L);
		view.startAnimation(fade);
	}
}
