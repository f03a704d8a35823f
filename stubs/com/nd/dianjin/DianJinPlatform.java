/*
 * Stand-in for the DianJin offer-wall SDK (an ad service that can't be had here): only the members
 * that DianJinOfferAdapter calls. The balance is kept by standin.OfferWallScreen; the wall screen
 * is activity.OfferAppActivity.
 */
package com.nd.dianjin;

import android.content.Context;

import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.webservice.WebServiceListener;

import standin.OfferWallScreen;

public class DianJinPlatform {

	public static final String NETWORK = "DianJin";

	public enum Oriention {
		SENSOR
	}

	public enum OfferWallStyle {
		BROWN
	}

	public static void initialize(Context context, int appId, String appKey) {
	}

	/** Answers onResponse(0, balance). */
	public static void getBalance(Context context, WebServiceListener listener) {
		listener.onResponse(0, (float) OfferWallScreen.balance(NETWORK));
	}

	/** This stand-in's wall has one look, whatever the orientation and style. */
	public static void showOfferWall(Context context, Oriention oriention, OfferWallStyle style) {
		OfferWallScreen.open(context, OfferAppActivity.class.getName());
	}
}
