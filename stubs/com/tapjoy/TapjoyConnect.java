/*
 * Stand-in for the Tapjoy offer-wall SDK (an ad service that can't be had here): only the members
 * that TapjoyOfferAdapter calls. The balance is kept by standin.OfferWallScreen; the wall screen
 * is TJCOffersWebView.
 */
package com.tapjoy;

import android.content.Context;

import standin.OfferWallScreen;

public class TapjoyConnect {

	static final String NETWORK = "Tapjoy";

	private static TapjoyConnect instance;

	private final Context context;

	private TapjoyConnect(Context context) {
		this.context = context;
	}

	public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
		instance = new TapjoyConnect(context);
	}

	/** Null until requestTapjoyConnect. */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** Answers the balance through the notifier. */
	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("points", OfferWallScreen.balance(NETWORK));
	}

	public void showOffers() {
		OfferWallScreen.open(context, TJCOffersWebView.class.getName());
	}

	/** This stand-in keeps one currency, so the wall is the same. */
	public void showOffersWithCurrencyID(String currencyID, boolean enableCurrencySelector) {
		showOffers();
	}
}
