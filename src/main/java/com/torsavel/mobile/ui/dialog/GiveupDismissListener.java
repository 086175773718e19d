/*
 * Finishes the blank host activity whenever its dialog is dismissed, so each way the dialog closes
 * also ends the activity.
 */
package com.torsavel.mobile.ui.dialog;

import android.content.DialogInterface;

class GiveupDismissListener implements DialogInterface.OnDismissListener {
    final GiveupHostPermissionDialogActivity activity;
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.dialog.dismiss();
        activity.finish();
    }

    GiveupDismissListener(GiveupHostPermissionDialogActivity activity) {
        this.activity = activity;
    }
}
