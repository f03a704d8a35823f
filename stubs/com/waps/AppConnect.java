/*
 * Stand-in for the Wanpu (WAPS) offer-wall SDK (an ad service that can't be had here): only the
 * members that WanpuOfferAdapter calls. The balance is kept by standin.OfferWallScreen; the wall
 * screen is the Activity named by setAdViewClassName (an OffersWebView).
 */
package com.waps;

import android.content.Context;

import standin.OfferWallScreen;

public class AppConnect {

	static final String NETWORK = "Wanpu";

	private static final AppConnect instance = new AppConnect();

	private String adViewClassName = OffersWebView.class.getName();

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return instance;
	}

	public static AppConnect getInstance(Context context) {
		return instance;
	}

	/** The wall screen that showOffers opens: an OffersWebView subclass of the app. */
	public void setAdViewClassName(String className) {
		adViewClassName = className;
	}

	/** The real SDK fetches its ads here; this stand-in has none to fetch. */
	public void initAdInfo() {
	}

	public void awardPoints(int points, UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("points", OfferWallScreen.award(NETWORK, points));
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("points", OfferWallScreen.balance(NETWORK));
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		if (OfferWallScreen.spend(NETWORK, points)) {
			notifier.getUpdatePoints("points", OfferWallScreen.balance(NETWORK));
		} else {
			notifier.getUpdatePointsFailed("not enough points");
		}
	}

	public void showOffers(Context context) {
		OfferWallScreen.open(context, adViewClassName);
	}
}
