/*
 * Stand-in for the MiDi offer-wall SDK (an ad service that can't be had here): only the members
 * that MiDiOfferAdapter calls. AdWall answers from the balance kept by standin.OfferWallScreen;
 * the wall screen is AdWallActivity.
 */
package net.miidi.ad.wall;

import android.content.Context;

public class AdWallManager {

	static Context context;

	public static void init(Context context, String productId, String password, boolean testMode) {
		AdWallManager.context = context;
	}
}
