/*
 * Dialog button handler whose click only closes the dialog; it holds the game activity it was
 * built with.
 */
package com.i428.findthespy;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final GameActivity activity;
    
    CloseDialogListener(GameActivity activity) {
    	this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
