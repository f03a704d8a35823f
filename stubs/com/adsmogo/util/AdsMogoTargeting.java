/*
 * Stand-in for the mediation host's targeting (the AdsMogo mediation SDK is outside code that
 * can't be had here): what the host tells of its app and user, unset unless the host sets it.
 */
package com.adsmogo.util;

public class AdsMogoTargeting {
	public static String appName;
	public static String keywords;
	public static String birthday;
	public static String postalCode;

	public static String getAppName() {
		return appName;
	}

	public static String getKeywords() {
		return keywords;
	}

	public static String getBirthday() {
		return birthday;
	}

	public static String getPostalCode() {
		return postalCode;
	}
}
