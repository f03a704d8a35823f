/*
 * Receives Tapjoy point callbacks started by TapjoyOfferAdapter.getPoints and passes a successful
 * total to MogoOffer.pointChange under that adapter's offer type; failures are only logged.
 */
package com.adsmogo.offers.adapters;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.tapjoy.TapjoyNotifier;

import net.bradavo.show.util.L;

class AdsMogoTapjoyNotifier implements TapjoyNotifier {
	final TapjoyOfferAdapter adapter;
	AdsMogoTapjoyNotifier(TapjoyOfferAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * currencyName is not used.
	 */
	public void getUpdatePoints(String currencyName, int pointTotal) {
		MogoOffer.pointChange(adapter.context, 
				adapter, adapter.offer.type, pointTotal);
	}

	public void getUpdatePointsFailed(String error) {

		L.e(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙获取积分失败： " + error);
	}
}
