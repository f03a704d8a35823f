/*
 * Stand-in for the Lmmob (immob) offer-wall SDK (an ad service that can't be had here): only the
 * members that LmmobOfferAdapter calls. This view is the wall screen, shown in the adapter's
 * dialog; the balance is kept by standin.OfferWallScreen.
 */
package cn.immob.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import standin.OfferWallScreen;

public class ImmobView extends FrameLayout {

	static final String NETWORK = "Lmmob";

	private LMAdListener listener;

	public ImmobView(Context context, String adUnitId) {
		super(context);
	}

	public void setAdListener(LMAdListener listener) {
		this.listener = listener;
	}

	/** Fills the view with the wall. */
	public void display() {
		removeAllViews();
		addView(OfferWallScreen.content(getContext(), NETWORK));
		if (listener != null) {
			listener.onPresentScreen(this);
		}
	}
}
