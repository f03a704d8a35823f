package com.adsmogo.offers;

/**
 * Hears the local points total (PointManager) after each refresh, add, spend and wall change; set
 * with MogoOffer.addPointCallBack, called on the handler thread.
 */
public interface MogoOfferPointCallBack {
	void updatePoint(long point);
}
