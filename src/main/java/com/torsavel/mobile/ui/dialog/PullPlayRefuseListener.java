/*
 * Handles the refuse button: sends pull-play reply code 2 through the UDP service, then dismisses
 * the dialog and finishes the activity. Accept uses acceptPullPlay instead of a reply code.
 */
package com.torsavel.mobile.ui.dialog;

import android.view.View;

import com.torsavel.mobile.ui.ClientApplication;

class PullPlayRefuseListener implements View.OnClickListener {
    final PullPlayMirrorDialogActivity activity;
    @Override
    public void onClick(View v) {
        //客户端拒绝对方拉屏操作
        ClientApplication.getInstance().udpService.sendPullPlayReply(2);
        activity.dialog.dismiss();
        activity.finish();
    }

    PullPlayRefuseListener(PullPlayMirrorDialogActivity activity) {
        this.activity = activity;
    }
}
