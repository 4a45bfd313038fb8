/*
 * Performs the delayed step of the data wipe: it calls ManageSpaceActivity's private clearUserData
 * through the static bridge, then dismisses the progress dialog.
 */
package com.oblabex.cryptocyrrency.presentation.screen;

import android.app.ProgressDialog;

class ClearDataRunnable implements Runnable {
    final ManageSpaceActivity activity;
    final ProgressDialog dialog;

    ClearDataRunnable(ManageSpaceActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ManageSpaceActivity.runClearUserData(activity);
        dialog.dismiss();
    }
}
