package com.i428.findthespy;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the card menu of the tapped setup card.
 */
class SetupItemClickListener implements AdapterView.OnItemClickListener {
    final SetupActivity activity;

    SetupItemClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        activity.showCardMenu(position);
    }
}
