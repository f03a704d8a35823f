/* Stand-in for the Adwo offer wall's screen (see AdwoAppOffer). */
package com.adwo.appoffer;

import standin.OfferWallScreen;

public class AdActivity extends OfferWallScreen {

	public AdActivity() {
		super(AdwoAppOffer.NETWORK);
	}
}
