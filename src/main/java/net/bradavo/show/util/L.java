package net.bradavo.show.util;

import android.util.Log;

/**
 * The one logging facade over android.util.Log. Verbose, debug and info lines are written only
 * while {@link #debug} is on; warnings and errors always.
 */
public class L {

	private static final String TAG = "AdsMogo";

	/** Debug mode: also makes the loaders and the wall show which server answered. */
	public static boolean debug = false;

	public static void v(Object msg) {
		if (debug) {
			Log.v(TAG, String.valueOf(msg));
		}
	}

	public static void v(String tag, Object msg) {
		if (debug) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (debug) {
			Log.i(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
