/* Stand-in for the Momark offer-wall SDK's points query (see MomarkInitManager). */
package cn.momark.sdk.wall.control.controller;

import android.content.Context;

import standin.OfferWallScreen;

public class MomarkPointsManager {

	public static final String NETWORK = "Momark";

	public static int queryPoints(Context context) {
		return OfferWallScreen.balance(NETWORK);
	}
}
