/*
 * Shows a confirm/cancel dialog over a blank view, with its message and four device integers taken
 * from the launching intent. The activity ends once the dialog goes away. Confirm is wired to
 * GiveupClickListener, which sends the lock-host command, and every dismissal to
 * GiveupDismissListener, which finishes the activity. onDestroy clears the global flag that marks
 * this activity as open and dismisses any dialog still showing. Leaving the app also closes it.
 */
package com.torsavel.mobile.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.component.view.dialog.CommonDialog;
import com.torsavel.mobile.utils.LogS;
import com.torsavel.mobile.utils.TFFLogUtil;

public class GiveupHostPermissionDialogActivity extends BaseActivity {

    private Context context;
    /**
     * Package-private so both listeners can dismiss it.
     */
    CommonDialog dialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogS.e("GiveupHostDialog", "onCreate()");
        context = this;
        // An empty view is the content, so only the dialog is visible.
        View view = new View(context);
        setContentView(view);

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("dlg_title");
            // Missing extras default to 0, so an intent without them still shows the dialog, and
            // confirm then sends zeros.
            int lock_host_devip_3 = intent.getIntExtra("dev_ip_3", 0);
            int lock_host_devip_4 = intent.getIntExtra("dev_ip_4", 0);
            int devzklock = intent.getIntExtra("dev_zk_lock", 0);
            int devzkHost = intent.getIntExtra("dev_zk_host", 0);
            TFFLogUtil.e("GiveupHostDialog",
                    "GiveupHostPermissionDialogactivity onCreate() intent info: " +
                    "dlg_title=" + title
                            + ",dev_ip_3=" + lock_host_devip_3
                            + ",dev_ip_4=" + lock_host_devip_4
                            + ",dev_zk_lock=" + devzklock
                            + ",dev_zk_host=" + devzkHost);
            if (dialog == null) {
                dialog = new CommonDialog(this);
                dialog.setMessage(title);
                dialog.setCancelText(R.string.cancel);
                dialog.setOkText(R.string.confirm);
                dialog.setOkListener(new GiveupClickListener(
                        this, lock_host_devip_3, lock_host_devip_4, devzklock, devzkHost));
                // The confirm path's own dismiss call also triggers this listener, so every
                // dismissal ends the activity.
                dialog.setOnDismissListener(new GiveupDismissListener(this));
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        else {
            // With no intent there is nothing to show, so the activity closes at once.
            this.finish();
        }
    }

    @Override
    public void handleMessages(Message msg, int what) {
        super.handleMessages(msg, what);
    }

    /**
     * Only calls getHandler from BaseActivity; handleMessages likewise adds nothing beyond the
     * base behaviour.
     */
    @Override
    public void initHandler() {
        getHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogS.e("GiveupHostDialog", "onDestroy()");
        // Cleared here so the global flag is false again after every teardown path.
        GlobalData.isGiveupHostPermissionDialogActivityOn = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogS.e("GiveupHostDialog", "onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogS.e("GiveupHostDialog", "onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogS.e("GiveupHostDialog", "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogS.e("GiveupHostDialog", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogS.e("GiveupHostDialog", "onStop()");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogS.e("GiveupHostDialog", "onUserLeaveHint()");
        // Leaving the app dismisses the dialog without sending any command, and that dismissal
        // also reaches GiveupDismissListener.
        if (dialog != null) {
            dialog.dismiss();
            this.finish();
        }
    }
}
