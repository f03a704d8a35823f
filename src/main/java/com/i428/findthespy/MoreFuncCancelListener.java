/*
 * Dismiss-only button listener for the more screen's dialogs.
 */
package com.i428.findthespy;

class MoreFuncCancelListener extends BaseDismissListener {

    MoreFuncCancelListener(MoreFuncActivity activity) {
        super(activity);
    }
}
