/*
 * Static help screen that shows the readme layout and the optional promo button.
 */
package com.i428.findthespy;

import android.os.Bundle;

public class ReadMeActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.readme);
		
		setupPromoButton();
		
	}

}
