package com.i428.findthespy;

import android.content.DialogInterface;

class ConfirmVoteListener implements DialogInterface.OnClickListener {
    final GameActivity activity;
    private final int cardIndex;
    
    ConfirmVoteListener(GameActivity activity, int index) {
    	this.activity = activity;
    	this.cardIndex = index;
    }

    /**
     * Votes out the player at the card index captured when the dialog was built, then closes the
     * dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.voteOut(cardIndex);
        dialog.dismiss();
        
    }
}
