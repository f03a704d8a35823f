package com.ixrilix.android.ads;

import android.location.Location;
import android.location.LocationManager;

/**
 * The SDK's settings, set by the host (or a mediation adapter) before ads are requested: the
 * targeting sent with each ad request, the entrance effects, the debug log, the refresh and the
 * full-screen ad.
 */
public class AdOptions {
	static boolean locationOn;
	static LocationManager locationManager;
	static boolean animationOn = true;
	static int animationRule;
	static boolean testMode;
	static boolean debug;
	static String appName, keywords, birthday, postcode, phone;
	static int fullScreenSeconds = -1;
	static boolean fullScreenClose;
	static String fullScreenSpaceId;

	/** Sends the last known location with each request. */
	public static void setLocationOn(boolean on) {
		locationOn = on;
	}

	public static void setLocationManager(LocationManager manager) {
		locationManager = manager;
	}

	/** The entrance effects allowed, one bit each (1, 2, 4, 8, 16); zero or less allows all. */
	public static void setAnimationRule(int rule) {
		animationRule = rule;
	}

	public static int getAnimationRule() {
		return animationRule;
	}

	/** Plays an entrance effect when a banner shows new content. */
	public static void setAnimationOn(boolean on) {
		animationOn = on;
	}

	public static boolean isAnimationOn() {
		return animationOn;
	}

	public static void setAppName(String name) {
		appName = name;
	}

	/** Seconds the full-screen ad stays before it closes itself; zero or less: until closed. */
	public static void setFullScreenSeconds(int seconds) {
		fullScreenSeconds = seconds;
	}

	public static void setKeywords(String words) {
		keywords = words;
	}

	/** Shows a close button on the full-screen ad. */
	public static void setFullScreenClose(boolean on) {
		fullScreenClose = on;
	}

	/** Asks the ad server for test ads. */
	public static void setTestMode(boolean on) {
		testMode = on;
	}

	/** Writes the SDK's debug log. */
	public static void setDebug(boolean on) {
		debug = on;
	}

	/**
	 * False keeps the first banner ad: no refresh, whatever the ad server answers. True undoes
	 * that: the next ad server answer sets the refresh interval again.
	 */
	public static void setAutoRefresh(boolean refresh) {
		AdSettings.fixedRefresh = !refresh;
		if (!refresh) {
			AdSettings.refreshInterval = AdSettings.noRefresh;
		}
	}

	/** The full-screen ad's ad-space id. */
	public static void setFullScreenSpaceId(String spaceId) {
		fullScreenSpaceId = spaceId;
	}

	public static void setPhone(String number) {
		phone = number;
	}

	public static void setBirthday(String date) {
		birthday = date;
	}

	public static void setPostcode(String code) {
		postcode = code;
	}

	/** The targeting part of an ad request, as form fields that each begin with '&'. */
	public static String targeting() {
		StringBuilder form = new StringBuilder("&test=").append(testMode ? 1 : 0);
		field(form, "app", appName);
		field(form, "kw", keywords);
		field(form, "bd", birthday);
		field(form, "pc", postcode);
		field(form, "tel", phone);
		if (locationOn && locationManager != null) {
			try {
				Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (l != null) {
					form.append("&lat=").append(l.getLatitude()).append("&lng=").append(l.getLongitude());
				}
			} catch (RuntimeException noPermission) {
				// the location is left out
			}
		}
		return form.toString();
	}

	private static void field(StringBuilder form, String name, String value) {
		if (value != null && value.length() > 0) {
			form.append('&').append(name).append('=').append(AdUtils.encode(value));
		}
	}
}
