/* Stand-in for the Yijifen offer wall's screen (see com.emar.escore.sdk.YjfSDK). */
package com.emar.escore.sdk.show;

import com.emar.escore.sdk.YjfSDK;

import standin.OfferWallScreen;

public class ShowWallActivity extends OfferWallScreen {

	public ShowWallActivity() {
		super(YjfSDK.NETWORK);
	}
}
