/*
 * Stand-in for the WiYun offer-wall SDK (an ad service that can't be had here): only the members
 * that WiYunOfferAdapter calls. The balance is kept by standin.OfferWallScreen; the wall screen is
 * OfferList. Results go to every registered WiOfferClient.
 */
package com.wiyun.offer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.OfferWallScreen;

public class WiOffer {

	static final String NETWORK = "WiYun";

	private static final List<WiOfferClient> clients = new ArrayList<WiOfferClient>();

	private static Context context;

	public static void init(Context context, String appKey, String secretKey) {
		WiOffer.context = context;
	}

	public static synchronized void addWiOfferClient(WiOfferClient client) {
		clients.add(client);
	}

	/** Answers the balance to each client's wyCoinsGot. */
	public static synchronized void getCoins() {
		int coins = OfferWallScreen.balance(NETWORK);
		for (WiOfferClient client : new ArrayList<WiOfferClient>(clients)) {
			client.wyCoinsGot(coins);
		}
	}

	public static void showOffers() {
		OfferWallScreen.open(context, OfferList.class.getName());
	}
}
