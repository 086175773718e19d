/*
 * Asks the user whether to let a peer pull this screen, using a dialog shown over a blank view.
 * The message is a fixed string resource. Accept and refuse are wired to PullPlayAcceptListener
 * and PullPlayRefuseListener, which answer through the UDP service and finish the activity. A
 * MSG_PULLPLAY_WAIT_TIMEOUT message, or the user leaving the app, closes it without a reply from
 * here.
 */
package com.torsavel.mobile.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.common.What;
import com.torsavel.mobile.component.view.dialog.CommonDialog;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.utils.LogS;

public class PullPlayMirrorDialogActivity extends BaseActivity {

    private Context context;
    /**
     * Package-private so both button listeners can dismiss it.
     */
    CommonDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogS.e("PullPlayMirrorDialog", "onCreate()");
        context = this;
        View view = new View(context);
        setContentView(view);

        // The text is read through the application context rather than this activity.
        String title = ClientApplication.getInstance().getApplicationContext().getText(R.string.if_accept_pull_play).toString();
        if (dialog == null) {
            dialog = new CommonDialog(this);
            dialog.setMessage(title);
            dialog.setCancelText(R.string.refuse_pull);
            dialog.setOkText(R.string.accept_pull);
            dialog.setOkListener(new PullPlayAcceptListener(this));
            // No dismiss listener is set here, so closing the dialog by other means does not by
            // itself finish the activity.
            dialog.setCancelListener(new PullPlayRefuseListener(this));
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void handleMessages(Message msg, int what) {
        // Base handling runs first; only the timeout case is added on top.
        super.handleMessages(msg, what);
        switch (what) {
            // The wait timed out. The dialog closes and no reply is sent from here.
            case What.MSG_PULLPLAY_WAIT_TIMEOUT: {
                LogS.i("PullPlayMirrorDialog", "case What.MSG_PULLPLAY_WAIT_TIMEOUT:");
                if (dialog != null) {
                    dialog.dismiss();
                    this.finish();
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public void initHandler() {
        getHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogS.i("PullPlayMirrorDialog", "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogS.i("PullPlayMirrorDialog", "onStop()");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogS.i("PullPlayMirrorDialog", "onUserLeaveHint()");
        // Leaving the app drops the request the same way the timeout does: dismiss and finish,
        // with no reply sent.
        if (dialog != null) {
            dialog.dismiss();
            this.finish();
        }
    }

}
