/*
 * Dismiss-only button listener for the setup screen's dialogs.
 */
package com.i428.findthespy;

class SetupCancelListener extends BaseDismissListener {

    SetupCancelListener(SetupActivity activity) {
        super(activity);
    }
}
