/*
 * Dismiss-only button listener for the more screen's dialogs.
 */
package com.i428.findthespy;

class MoreFuncDismissListener extends BaseDismissListener {

    MoreFuncDismissListener(MoreFuncActivity activity) {
        super(activity);
    }
}
