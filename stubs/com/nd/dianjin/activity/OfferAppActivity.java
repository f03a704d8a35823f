/* Stand-in for the DianJin offer wall's screen (see DianJinPlatform). */
package com.nd.dianjin.activity;

import com.nd.dianjin.DianJinPlatform;

import standin.OfferWallScreen;

public class OfferAppActivity extends OfferWallScreen {

	public OfferAppActivity() {
		super(DianJinPlatform.NETWORK);
	}
}
