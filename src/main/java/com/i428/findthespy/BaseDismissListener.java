package com.i428.findthespy;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog; the screens' other dismiss-only listeners extend it.
 */
class BaseDismissListener implements DialogInterface.OnClickListener {

    BaseDismissListener(MyBaseActivity activity) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
