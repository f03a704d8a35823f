/*
 * Stand-in for the Adwo offer-wall SDK (an ad service that can't be had here): only the members
 * that AdwoOfferAdapter calls. The balance is kept by standin.OfferWallScreen; the wall screen is
 * AdActivity.
 */
package com.adwo.appoffer;

import android.content.Context;

import standin.OfferWallScreen;

public class AdwoAppOffer {

	static final String NETWORK = "Adwo";

	private static final AdwoAppOffer instance = new AdwoAppOffer();

	public static AdwoAppOffer getInstance(Context context, String publisherId) {
		return instance;
	}

	public int getOfferPoints() {
		return OfferWallScreen.balance(NETWORK);
	}

	public void showOffer(Context context) {
		OfferWallScreen.open(context, AdActivity.class.getName());
	}
}
