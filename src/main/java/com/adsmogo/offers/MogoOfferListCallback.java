package com.adsmogo.offers;

import android.content.Context;

/**
 * Shows the list of walls (offerType 2) in place of the built-in dialog. Entry i of offerList opens
 * with MogoOffer.showSingleOffer(context, i).
 */
public interface MogoOfferListCallback {
	void showOfferListDialog(Context context, String title, String[] offerList);
}
