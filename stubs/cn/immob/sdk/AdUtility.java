/* Stand-in for the Lmmob offer-wall SDK's score query (see ImmobView). */
package cn.immob.sdk;

import android.content.Context;

import cn.immob.sdk.listener.AdUtilityListener;

import standin.OfferWallScreen;

public class AdUtility {

	/** Result code of a query. */
	static final int QUERY = 1;

	/** Answers onReceiveScore(QUERY, balance). */
	public static void getScore(String adUnitId, Context context, AdUtilityListener listener,
			Object extra) {
		listener.onReceiveScore(QUERY, OfferWallScreen.balance(ImmobView.NETWORK));
	}
}
