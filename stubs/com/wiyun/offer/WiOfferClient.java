/*
 * Stand-in for the WiYun offer-wall SDK's callback class (see WiOffer): each callback does nothing
 * unless overridden.
 */
package com.wiyun.offer;

public class WiOfferClient {

	public void wyAddCoinsFailed(String error) {
	}

	public void wyCoinsAdded(int coins) {
	}

	public void wyCoinsGot(int coins) {
	}

	public void wyCoinsUsed(int coins) {
	}

	public void wyGetCoinsFailed(String error) {
	}

	public void wyOfferCompleted(String offerId, String offerName, int coins) {
	}

	public void wyUseCoinsFailed(String error) {
	}
}
