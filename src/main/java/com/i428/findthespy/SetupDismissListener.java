/*
 * Dismiss-only button listener for the setup screen's dialogs.
 */
package com.i428.findthespy;

class SetupDismissListener extends BaseDismissListener {

    SetupDismissListener(SetupActivity activity) {
        super(activity);
    }
}
