/*
 * Starts an ACTION_VIEW intent for the stored URL from the more screen, then dismisses the dialog.
 */
package com.i428.findthespy;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the update's download page in the browser.
 */
class MoreFuncOpenUrlListener implements DialogInterface.OnClickListener {
    final MoreFuncActivity activity;
    private final String url;

    /**
     * The URL is kept as a string and parsed only when the button is pressed.
     */
    MoreFuncOpenUrlListener(MoreFuncActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        dialog.dismiss();
    }
}
