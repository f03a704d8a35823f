/*
 * Stand-in for the AppDriver offer-wall SDK (an ad service that can't be had here): only the
 * members that AppDriverOfferAdapter calls. The balance is kept by standin.OfferWallScreen; the
 * wall screen is AppDriverPromotionActivity.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.content.Context;

import standin.OfferWallScreen;

public class AppDriverDeveloper {

	static final String NETWORK = "AppDriver";

	public AppDriverDeveloper(Activity activity) {
	}

	public int getPoint() {
		return OfferWallScreen.balance(NETWORK);
	}

	public static void showPromotions(Context context) {
		OfferWallScreen.open(context, AppDriverPromotionActivity.class.getName());
	}
}
