package com.ixrilix.android.ads;

/**
 * The state of a controller's request loop: waiting for the UI, requesting an ad, or waiting for
 * the refresh interval before the next request.
 */
public enum AdState {
	EIdle, EReceiveAd, ERefreshAd
}
