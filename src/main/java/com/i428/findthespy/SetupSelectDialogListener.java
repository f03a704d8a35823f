package com.i428.findthespy;

import android.content.DialogInterface;

/**
 * Hands the chosen card menu item (an ACTION_* value) to the setup screen.
 */
class SetupSelectDialogListener implements DialogInterface.OnClickListener {
    final SetupActivity activity;

    SetupSelectDialogListener(SetupActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.onCardAction(which);
    }
}
