/*
 * Static helpers for the app wall. They convert dp to pixels, read the host's ADMOGO_KEY
 * meta-data, pass device queries through to GetUserInfo, and test installed packages against a
 * "|a|b|" string. They also find cached APKs on external storage. cacheFile is the single path
 * builder that the downloaded and downloading checks and the delete share. The parse helpers
 * return 0 instead of throwing, and urlEncode escapes only bytes outside printable ASCII.
 */
package net.bradavo.show.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.adsmogo.offers.util.GetUserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import net.bradavo.show.DataLoader;
import net.bradavo.show.MainLoadCavasActivity;
import net.bradavo.show.obj.Apps;

/**
 * Helpers of the app wall: screen scaling, device data, installed packages and the download cache
 * (<external storage>/Mogo/Offer/Cache//<host package>/<package>.apk, ".tmp" while downloading).
 */
public class Util {

	/** dp to pixels. */
	public static int getScreenPixels(Context context, int dp) {
		// An Activity's density comes from AdsMogoScreenCalc; any other context uses its
		// resources' display metrics.
		double density = context instanceof Activity ? AdsMogoScreenCalc.getDensity((Activity) context)
				: context.getResources().getDisplayMetrics().density;
		return AdsMogoScreenCalc.convertToScreenPixels(dp, density);
	}

	/** The key in the host's manifest meta-data "ADMOGO_KEY", or "". */
	public static String getAdMogoKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing package or missing meta-data both end in the empty string.
			if (info.metaData != null && info.metaData.get(DataLoader.ADMOGO_KEY) != null) {
				return String.valueOf(info.metaData.get(DataLoader.ADMOGO_KEY));
			}
		} catch (Exception e) {
			L.e(MainLoadCavasUtil.ADMOGO, "no ADMOGO_KEY meta-data", e);
		}
		return "";
	}

	public static String getDeviceID(Context context) {
		return GetUserInfo.getDeviceID(context);
	}

	public static String getImei(Context context) {
		return GetUserInfo.getImei(context);
	}

	public static String getImsi(Context context) {
		return GetUserInfo.getImsi(context);
	}

	public static String getScreenSize(Context context) {
		return GetUserInfo.getScreenSize(context);
	}

	/** The operator's code (MCC and MNC): the IMSI's first five digits. */
	public static String getOperator(Context context, String imsi) {
		// Returns the first five characters, and an empty string for a null or shorter IMSI.
		return imsi != null && imsi.length() >= 5 ? imsi.substring(0, 5) : "";
	}

	public static String getNetType(Context context) {
		return GetUserInfo.getNetworkType(context);
	}

	public static String getOSInfo(Context context) {
		return GetUserInfo.getOS();
	}

	public static String getLocalIpAddress() {
		return GetUserInfo.getLocalIPAddress();
	}

	/** Every installed package, as "|a|b|". */
	public static String getInstalledPackages(Context context) {
		// The leading bar gives every name a bar on both sides, so searching for "|a.b|" cannot
		// match "a.bc".
		StringBuilder sb = new StringBuilder("|");
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			sb.append(info.packageName).append("|");
		}
		return sb.toString();
	}

	public static boolean isAppInstalled(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** installedPackages as getInstalledPackages gives it. */
	public static boolean isAppInstalled(Context context, String pkg, String installedPackages) {
		// Exact match against the bar-delimited list; a null list counts as not installed.
		return installedPackages != null && installedPackages.contains("|" + pkg + "|");
	}

	static File cacheFile(Context context, String pkName, String suffix) {
		// Without mounted external storage there is no cache, and callers treat null as absent.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// The host package's name is part of the path, so apps using the wall keep separate
		// caches.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ MainLoadCavasActivity.CACHE_PATH + "/"
				+ context.getApplicationContext().getPackageName() + "/" + pkName + suffix);
	}

	/** The APK is in the cache. */
	public static boolean isAppDownloaded(Context context, String pkName) {
		File apk = cacheFile(context, pkName, ".apk");
		return apk != null && apk.exists();
	}

	public static boolean isAppDownloadeds(Context context, Apps apps) {
		return isAppDownloaded(context, apps.pkName);
	}

	/** A partial download is in the cache. */
	public static boolean isAppDownloading(Context context, Apps apps) {
		File tmp = cacheFile(context, apps.pkName, ".apk.tmp");
		return tmp != null && tmp.exists();
	}

	public static void deleteDownloadingApp(Context context, Apps apps) {
		File tmp = cacheFile(context, apps.pkName, ".apk.tmp");
		if (tmp != null) {
			tmp.delete();
		}
	}

	/** 0 for null or what is no number. */
	public static int parseInt(Object value) {
		try {
			// A null value becomes "null", which fails to parse and yields 0.
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double parseDouble(String value) {
		try {
			// Also catches the NullPointerException from a null value, returning 0.
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Escapes spaces, controls and non-ASCII characters of a URL; the rest stays. */
	public static String urlEncode(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : url.trim().getBytes("UTF-8")) {
				// Java bytes are signed, so every non-ASCII UTF-8 byte is negative and gets
				// escaped. A space becomes %20 and "é" becomes %C3%A9. An existing "%" is kept, so
				// escaped text is not escaped twice.
				if (b > 0x20 && b < 0x7f) {
					sb.append((char) b);
				} else {
					// Masking with 0xff turns a negative byte into its two-digit unsigned hex
					// value.
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this path returns the URL unchanged only in theory.
			return url;
		}
		return sb.toString();
	}

	/** Decodes an image stream and closes it. */
	public static BitmapDrawable image(InputStream in) {
		// Try-with-resources closes the stream whether decoding succeeds or fails.
		try (InputStream stream = in) {
			return new BitmapDrawable(stream);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
