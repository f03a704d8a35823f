/* Stand-in for the Tapjoy offer wall's screen (see TapjoyConnect). */
package com.tapjoy;

import standin.OfferWallScreen;

public class TJCOffersWebView extends OfferWallScreen {

	public TJCOffersWebView() {
		super(TapjoyConnect.NETWORK);
	}
}
