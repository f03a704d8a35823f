/* Stand-in for the MiDi offer wall's screen (see AdWallManager). */
package net.miidi.ad.wall;

import standin.OfferWallScreen;

public class AdWallActivity extends OfferWallScreen {

	public AdWallActivity() {
		super(AdWall.NETWORK);
	}
}
