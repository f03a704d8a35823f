/*
 * Reads the count and nick fields of the add-player dialog view and asks the setup screen to add
 * players or show a warning.
 */
package com.i428.findthespy;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * The add-player dialog's confirming button: a filled count adds that many numbered players,
 * else the nick adds one named player.
 */
class SetupInputDialogListener implements DialogInterface.OnClickListener {
    final SetupActivity activity;
    private final View textEntryView;

    SetupInputDialogListener(SetupActivity activity, View textEntryView) {
        this.activity = activity;
        this.textEntryView = textEntryView;
    }

    public void onClick(DialogInterface dialog, int which) {
        String nick = ((EditText) textEntryView.findViewById(R.id.insertUserNickName)).getText().toString();
        String count = ((EditText) textEntryView.findViewById(R.id.addMultiplePlayers)).getText().toString().trim();

        // A filled count wins over the nick: count "3" with nick "Ann" adds three numbered players
        // and no Ann.
        if (count.length() > 0) {
            activity.addPlayers(Integer.parseInt(count));
        } else if (nick.trim().length() > 0) {
            // The nick is trimmed only for the emptiness check and is passed as typed.
            activity.addUser(nick);
        } else {
            activity.showWarning(activity.getString(R.string.err_empty_player));
        }
        // Reached in every branch, so the dialog also closes after the warning.
        dialog.dismiss();
    }
}
