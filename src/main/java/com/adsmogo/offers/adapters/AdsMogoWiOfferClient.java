/*
 * Hooks the WiYun offer SDK's coin callbacks for one WiYunOfferAdapter, which registers it at
 * construction. Only wyCoinsGot reaches MogoOffer.pointChange, carrying the coin count under the
 * adapter's offer type. wyOfferCompleted just logs, and every other override simply defers to the
 * base class.
 */
package com.adsmogo.offers.adapters;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.wiyun.offer.WiOfferClient;

import net.bradavo.show.util.L;

class AdsMogoWiOfferClient extends WiOfferClient {
	final WiYunOfferAdapter adapter;

	AdsMogoWiOfferClient(WiYunOfferAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void wyAddCoinsFailed(String error) {
		super.wyAddCoinsFailed(error);
	}

	@Override
	public void wyCoinsAdded(int coins) {

		super.wyCoinsAdded(coins);

	}

	@Override
	public void wyCoinsGot(int coins) {
		L.d(MogoOffersUtil.ADSMOGO, "微云积      wyCoinsGot   "
				+ coins);
		// The total requested by WiYunOfferAdapter.getPoints arrives here, since that method
		// itself returns 0.
		MogoOffer.pointChange(adapter.context,
				adapter, adapter.offer.type, coins);
		super.wyCoinsGot(coins);
	}

	@Override
	public void wyCoinsUsed(int coins) {

		super.wyCoinsUsed(coins);
	}

	@Override
	public void wyGetCoinsFailed(String error) {

		super.wyGetCoinsFailed(error);
	}

	@Override
	public void wyOfferCompleted(String offerId, String offerName, int coins) {
		L.d(MogoOffersUtil.ADSMOGO, "微云积   "
				+ "wyOfferCompleted    " + coins);
		super.wyOfferCompleted(offerId, offerName, coins);
	}

	@Override
	public void wyUseCoinsFailed(String error) {
		super.wyUseCoinsFailed(error);
	}
}
