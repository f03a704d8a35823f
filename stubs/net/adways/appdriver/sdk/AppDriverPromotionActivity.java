/* Stand-in for the AppDriver offer wall's screen (see AppDriverDeveloper). */
package net.adways.appdriver.sdk;

import standin.OfferWallScreen;

public class AppDriverPromotionActivity extends OfferWallScreen {

	public AppDriverPromotionActivity() {
		super(AppDriverDeveloper.NETWORK);
	}
}
