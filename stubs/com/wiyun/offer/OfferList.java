/* Stand-in for the WiYun offer wall's screen (see WiOffer). */
package com.wiyun.offer;

import standin.OfferWallScreen;

public class OfferList extends OfferWallScreen {

	public OfferList() {
		super(WiOffer.NETWORK);
	}
}
