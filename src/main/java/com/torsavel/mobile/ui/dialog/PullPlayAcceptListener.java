/*
 * Handles the accept button of PullPlayMirrorDialogActivity: after the UDP service's
 * acceptPullPlay call, it dismisses the dialog and finishes the activity.
 */
package com.torsavel.mobile.ui.dialog;

import android.view.View;

import com.torsavel.mobile.ui.ClientApplication;

class PullPlayAcceptListener implements View.OnClickListener {
    final PullPlayMirrorDialogActivity activity;
    @Override
    public void onClick(View v) {
        //客户端同意对方拉屏操作
        ClientApplication.getInstance().udpService.acceptPullPlay();
        activity.dialog.dismiss();
        activity.finish();
    }

    PullPlayAcceptListener(PullPlayMirrorDialogActivity activity) {
        this.activity = activity;
    }
}
