/*
 * Gets the user's permissions for screen mirroring and then starts it, closing itself once the
 * flow ends. onCreate takes one of three paths. If the device is flagged incompatible, it hands
 * off to a tip dialog and closes. If the overlay check returns 0, it asks for screen-capture
 * consent with request 129. Otherwise it opens the overlay-permission settings with request 1001.
 * onActivityResult re-checks the overlay permission after settings. On capture consent it starts
 * ScreenRecordService with the result intent and asks the selected IP to mirror.
 */
package com.torsavel.mobile.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.common.What;
import com.torsavel.mobile.component.play.ScreenRecordService;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.utils.LogS;

public class MirrorActivity extends Activity {
    /**
     * Set just before each capture-consent request; used only to build that request's intent.
     */
    private MediaProjectionManager projectionManager;
    /**
     * Last overlay-permission check result: 0 lets capture proceed, any other value sends the user
     * to settings or ends the flow. Written in onCreate, onActivityResult and the delayed
     * runnable.
     */
    int f_permission = 0;
    public static final String TAG = "MirrorActivity";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);
        LogS.e(TAG, "onCreate()");

        // An incompatible device resets the tip-shown flag so the tip appears again. It then posts
        // the tip message with argument 0 and closes without asking for any permission.
        if (GlobalData.getIsIncompatible()) {
            GlobalData.isTipedIncompatible = false;
            HandlerManager.getInstance().sendMessage(What.DIALOG_INCOMPATIBLE_TIPS,
                    Integer.valueOf(0));
            this.finish();
        } 
        else {
            f_permission = GlobalData.checkHasCanDrawOverlaysPermission();
            if (f_permission == 0) {
                projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                Intent intent = projectionManager.createScreenCaptureIntent();
                // 129 identifies the capture-consent result in onActivityResult; the retry after
                // the settings screen reuses the same code.
                startActivityForResult(intent, 129);
            }
            else {
                // Opens the system page for granting draw-over-other-apps to this package,
                // addressed as "package:" plus the package name; its result returns as request
                // 1001.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                this.startActivityForResult(intent,1001);
                Toast.makeText(this, R.string.haveno_float_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Routes the two request codes: 129 is the capture consent, 1001 is the return from overlay
     * settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogS.d("mRequestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        if (requestCode == 129) {
            // A denied or cancelled capture prompt starts nothing.
            if (resultCode == RESULT_OK) {
                Intent service = new Intent(this, ScreenRecordService.class);
                // The system's consent result intent travels whole to the service under the key
                // "result_data".
                service.putExtra("result_data", data);
                startService(service);
                // The peer is asked to mirror only when a target IP is selected; with none, the
                // service still starts but no request goes out.
                if (GlobalData.CURRENT_SELECTED_IP != null) {
                    ClientApplication.getInstance().udpService.requestMirror(GlobalData.CURRENT_SELECTED_IP);
                }
            }
        } else if (1001 == requestCode) {
            // This first check sets the delay: 500 ms when still not granted, 0 when granted. For
            // example, a value of 0 runs the retry at once.
            f_permission = GlobalData.checkHasCanDrawOverlaysPermission();
            LogS.e("before f_permission="+f_permission);
            // Re-check the overlay permission after a short delay when it was not granted yet
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    f_permission = GlobalData.checkHasCanDrawOverlaysPermission();
                    LogS.e("after f_permission="+f_permission);
                    // Granted now: ask for capture consent with 129 while this activity stays
                    // open. Still missing: post the no-float-permission dialog message and close.
                    if (f_permission == 0) {
                        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                        Intent captureIntent = projectionManager.createScreenCaptureIntent();
                        startActivityForResult(captureIntent, 129);
                    }
                    else {
                        HandlerManager.getInstance().sendEmptyMessage(
                                What.DIALOG_HAVENO_FLOAT_PERMISSION);
                        finish();
                    }
                }
            }, f_permission != 0 ? 500 : 0);
        }
        // Every other result closes this activity; after the overlay settings it stays open until
        // the capture result comes (or the permission is still missing), so that result reaches it.
        if (1001 != requestCode) {
            finish();
        }
    }

    /**
     * This and the remaining lifecycle callbacks only log their name under TAG.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogS.e(TAG, "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogS.e(TAG, "onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogS.e(TAG, "onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogS.e(TAG, "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogS.e(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogS.e(TAG, "onStop()");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogS.e(TAG, "onUserLeaveHint()");
    }
}
