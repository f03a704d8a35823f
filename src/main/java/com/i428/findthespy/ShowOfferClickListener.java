package com.i428.findthespy;

import android.view.View;

/**
 * The promo button opens the offer wall.
 */
class ShowOfferClickListener implements View.OnClickListener {
    final MyBaseActivity activity;

    ShowOfferClickListener(MyBaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // TEMPORARY until the offer wall compiles: MogoOffer.showOffer(activity);
    }
}
