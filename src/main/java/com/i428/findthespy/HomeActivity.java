/*
 * Loads the home layout, initializes the offer wall with the ADMOGO_KEY value from the
 * application's meta-data and calls setupPromoButton; each handler below starts one screen.
 */
package com.i428.findthespy;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.adsmogo.offers.MogoOffer;

/**
 * The launcher screen: opens the setup, the rules and the "more" screen.
 */
public class HomeActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		try {
			// A missing package entry is only logged, so the screen still opens without the offer
			// wall initialized.
			MogoOffer.init(this, getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("ADMOGO_KEY"));
		} catch (PackageManager.NameNotFoundException nme) {
			Log.e("HomeActivity", nme.toString());
		}

		setupPromoButton();
	}

	public void onStartSetup(View view) {
		startActivity(new Intent(this, SetupActivity.class));
	}

	public void onShowReadMe(View view) {
		startActivity(new Intent(this, ReadMeActivity.class));
	}

	public void onShowMore(View view) {
		startActivity(new Intent(this, MoreFuncActivity.class));
	}
}
