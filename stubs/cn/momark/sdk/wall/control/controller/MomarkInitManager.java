/*
 * Stand-in for the Momark offer-wall SDK (an ad service that can't be had here): only the members
 * that MomarkOfferAdapter calls. MomarkPointsManager answers from the balance kept by
 * standin.OfferWallScreen; the wall screen is activity.MomarkAppWallActivity.
 */
package cn.momark.sdk.wall.control.controller;

public class MomarkInitManager {

	/** The real SDK registers the app here; this stand-in has nothing to register with. */
	public static void init(String appKey, String devId) {
	}
}
