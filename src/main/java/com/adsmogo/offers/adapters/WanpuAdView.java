/*
 * Activity page for the Wanpu offer wall. WanpuOfferAdapter registers this class by name, and it
 * adds nothing to OffersWebView.
 */
package com.adsmogo.offers.adapters;

import android.os.Bundle;

import com.waps.OffersWebView;

/**
 * 万普积分墙的展示页面
 * 
 */
public class WanpuAdView extends OffersWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
