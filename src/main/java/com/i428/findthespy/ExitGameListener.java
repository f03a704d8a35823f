/*
 * Exit handler: it closes the dialog, marks the current word used and saves the word list, then
 * finishes the game activity.
 */
package com.i428.findthespy;

import android.content.DialogInterface;

class ExitGameListener implements DialogInterface.OnClickListener {
    final GameActivity activity;
    
    
    ExitGameListener(GameActivity activity) {
    	this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.app.resetGame(true);
        activity.finish();
    }
}
