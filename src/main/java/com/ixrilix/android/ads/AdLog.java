package com.ixrilix.android.ads;

import android.util.Log;

/**
 * The SDK's debug log, written while the host turns it on with AdOptions.setDebug(true): the steps
 * of the ad loop (log) and each controller's trace (print).
 */
public class AdLog {
	private static final String TAG = "IxriLix";

	public static void log(String msg) {
		if (AdOptions.debug) {
			Log.d(TAG, msg);
		}
	}

	public static long timestamp() {
		return System.currentTimeMillis();
	}

	public void print(String msg) {
		if (AdOptions.debug) {
			Log.v(TAG, msg);
		}
	}
}
