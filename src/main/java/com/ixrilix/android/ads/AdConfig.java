package com.ixrilix.android.ads;

/**
 * Where the SDK talks to and keeps its files. Both may be set by the host before the first ad.
 */
public class AdConfig {
	/** The ad server's address; unset, the SDK's own default server answers. */
	public static String adServerUrl;
	/** The absolute folder of the downloaded image materials; unset, the app's private folder. */
	public static String imageDir;
}
