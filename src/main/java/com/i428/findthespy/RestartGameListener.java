/*
 * Restart handler that closes the dialog first. With wordSourceMode 1 it only shows an alert
 * asking players to write down the words. Otherwise it sets ROUND_RESTART, marks the word used,
 * saves the list and restarts the round in the game activity.
 */
package com.i428.findthespy;

import android.content.DialogInterface;

class RestartGameListener implements DialogInterface.OnClickListener {
    final GameActivity activity;
    
    RestartGameListener(GameActivity activity) {
    	this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        
        if(activity.game.wordSourceMode == 1) {
        	activity.showAlert(activity.getString(R.string.write_down_the_words),
        			activity.getString(R.string.old_word_message));
        }
        else {
        	// roundState is set before resetGame and onRestartGame run.
        	activity.game.roundState = GameActivity.ROUND_RESTART;
        	   	
        	activity.app.resetGame(true);
        	activity.onRestartGame(null);
        }
    }
}
