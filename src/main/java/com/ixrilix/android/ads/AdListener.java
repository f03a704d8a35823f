package com.ixrilix.android.ads;

import com.ixrilix.android.ads.views.AdView;

/**
 * The host's listener, registered with FullScreenAd.setListener: hears the banners' ads, touches and text
 * messages, and the full-screen and video ads.
 */
public interface AdListener {
	/** A touch on the ad's "sms" button; the text is "SMS:&lt;content&gt; To:&lt;number&gt;". */
	boolean OnRecvSms(AdView view, String data);

	void onClickBanner(AdView view);

	void onReceiveAd(AdView view);

	void onRefreshAd(AdView view);

	void onFailedToReceiveAd(AdView view);

	void onFailedToRefreshAd(AdView view);

	void onDisplayFullScreenAd();

	void onStartFullScreenLandPage();

	void onEndFullScreenLandpage();

	void onReceiveFullScreenAd();

	void onFailedToReceiveFullScreenAd();

	void onPlayVideoAd();

	void onFailedToPlayVideoAd();

	void onReceiveVideoAd();

	void onFailedToReceiveVideoAd();
}
