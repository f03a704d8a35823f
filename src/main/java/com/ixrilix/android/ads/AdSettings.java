package com.ixrilix.android.ads;

/**
 * The refresh interval shared by the banners, in seconds.
 */
public class AdSettings {
	/** The interval that means: keep the ad, request no other. */
	public static final int noRefresh = 0;
	/** The interval used when the ad server's interval doesn't parse. */
	public static final int defaultRefresh = 30;
	/** The interval now in force; each ad server answer sets it unless {@link #fixedRefresh}. */
	public static int refreshInterval = defaultRefresh;
	/** True keeps {@link #refreshInterval} as the host set it, whatever the ad server answers. */
	public static boolean fixedRefresh = false;

	/** Whether the host named its own ad server in {@link AdConfig#adServerUrl}. */
	public static boolean useAdServer() {
		return AdConfig.adServerUrl != null && AdConfig.adServerUrl.length() > 0;
	}
}
