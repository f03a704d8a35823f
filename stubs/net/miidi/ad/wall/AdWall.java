/*
 * Stand-in for the MiDi offer wall's calls (see AdWallManager): each result goes to the notifier,
 * as the new total.
 */
package net.miidi.ad.wall;

import standin.OfferWallScreen;

public class AdWall {

	static final String NETWORK = "MiDi";

	public static void awardPoints(int points, IAdWallAwardPointsNotifier notifier) {
		notifier.onAwardPoints("points", OfferWallScreen.award(NETWORK, points));
	}

	public static void getPoints(IAdWallGetPointsNotifier notifier) {
		notifier.onReceivePoints("points", OfferWallScreen.balance(NETWORK));
	}

	public static void showAppOffers(IAdWallShowAppsNotifier notifier) {
		OfferWallScreen.open(AdWallManager.context, AdWallActivity.class.getName());
		notifier.onShowApps();
	}

	public static void spendPoints(int points, IAdWallSpendPointsNotifier notifier) {
		if (OfferWallScreen.spend(NETWORK, points)) {
			notifier.onSpendPoints("points", OfferWallScreen.balance(NETWORK));
		} else {
			notifier.onFailSpendPoints();
		}
	}
}
