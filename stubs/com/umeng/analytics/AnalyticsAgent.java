/*
 * Stand-in for the analytics SDK's session calls, which can't be had here: it only logs the
 * pause and resume of each screen and the settings it is given.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsAgent {

	private static final String TAG = "analytics stand-in";

	/** A screen pauses. */
	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	/** A screen resumes. */
	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	/** Debug output on or off. */
	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "debug " + debug);
	}

	/** The report policy. */
	public static void setReportPolicy(Context context, int policy) {
		Log.d(TAG, "policy " + policy);
	}
}
