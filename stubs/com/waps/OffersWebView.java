/* Stand-in for the Wanpu offer wall's screen (see AppConnect). */
package com.waps;

import standin.OfferWallScreen;

public class OffersWebView extends OfferWallScreen {

	public OffersWebView() {
		super(AppConnect.NETWORK);
	}
}
