package com.ixrilix.android.ads;

/**
 * Sends the tracking requests in the background: the ad server's own events and the third
 * parties' trackers.
 */
public class TrackSender {

	/**
	 * Sends an event of an ad to the ad server's tracking URL: the URL, the event type ("2" an
	 * impression, "200" a touch on the ad's button), ",0,0,0" and the tracking parameters.
	 */
	public static void sendTrack(String trackUrl, String type, String params) {
		send(AdUtils.concat(trackUrl, type, ",0,0,0", params));
	}

	public static void send(String url) {
		AdHttpClient.sendRequest(url);
	}
}
