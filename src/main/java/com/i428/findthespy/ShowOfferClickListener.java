/*
 * Passes the activity it was built with to MogoOffer.showOffer on each click, so the wall opens
 * from that screen.
 */
package com.i428.findthespy;

import android.view.View;

import com.adsmogo.offers.MogoOffer;

/**
 * The promo button opens the offer wall.
 */
class ShowOfferClickListener implements View.OnClickListener {
    final MyBaseActivity activity;

    ShowOfferClickListener(MyBaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        MogoOffer.showOffer(activity);
    }
}
