/*
 * Confirm handler of the give-up-host dialog: sends a lock-host command with type byte 3 and the
 * dialog's four device values, then closes the dialog and its activity.
 */
package com.torsavel.mobile.ui.dialog;

import android.view.View;

import com.torsavel.mobile.ui.ClientApplication;

class GiveupClickListener implements View.OnClickListener {
    final GiveupHostPermissionDialogActivity activity;
    final int devIp3;
    final int devIp4;
    final int devZkLock;
    final int devZkHost;
    @Override
    public void onClick(View v) {
        // The four device values come from the launching intent; the two trailing arguments are
        // fixed at 0.
        ClientApplication.getInstance().udpService.sendLockHostCommand((byte) 3, devIp3, devIp4, devZkLock, devZkHost, 0, 0);
        activity.dialog.dismiss();
        activity.finish();
    }

    GiveupClickListener(GiveupHostPermissionDialogActivity activity, int devIp3, int devIp4, int devZkLock, int devZkHost) {
        this.activity = activity;
        this.devIp3 = devIp3;
        this.devIp4 = devIp4;
        this.devZkLock = devZkLock;
        this.devZkHost = devZkHost;
    }
}
