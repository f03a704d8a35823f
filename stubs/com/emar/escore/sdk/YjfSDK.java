/*
 * Stand-in for the Yijifen (emar) offer-wall SDK (an ad service that can't be had here): only the
 * members that YiJiFenSDKOfferAdapter calls. The balance is kept by standin.OfferWallScreen; the
 * wall screen is show.ShowWallActivity. Scores go to the notifier of the last getInstance call,
 * with the change since the last report and the total.
 */
package com.emar.escore.sdk;

import android.content.Context;

import com.emar.escore.sdk.show.ShowWallActivity;
import com.emar.escore.sdk.widget.UpdateScordNotifier;

import standin.OfferWallScreen;

public class YjfSDK {

	public static final String NETWORK = "Yijifen";

	/** Preferences where recordAppClose keeps the time the app closed, as the session's end. */
	public static final String SESSION = "yjf_sdk_session";

	/** Status of a score answer. */
	static final int STATUS_OK = 0;

	private static final YjfSDK instance = new YjfSDK();

	private Context context;

	private UpdateScordNotifier notifier;

	private int reported;

	public static YjfSDK getInstance(Context context, UpdateScordNotifier notifier) {
		instance.context = context;
		instance.notifier = notifier;
		return instance;
	}

	/** Starts the session: scores report their changes from here. */
	public void initInstance() {
		reported = OfferWallScreen.balance(NETWORK);
	}

	public void getScore() {
		int total = OfferWallScreen.balance(NETWORK);
		int changed = total - reported;
		reported = total;
		notifier.updateScoreSuccess(STATUS_OK, changed, total, "ok");
	}

	public void showAdlist(Context context, int type) {
		OfferWallScreen.open(context, ShowWallActivity.class.getName());
	}

	public void recordAppClose() {
		context.getSharedPreferences(SESSION, Context.MODE_PRIVATE).edit()
				.putLong("closed", System.currentTimeMillis()).commit();
	}
}
