package com.example.nv_screen_projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.cardview.widget.CardView;

import com.example.nv_screen_projection.common.view.ConfirmDialog;
import com.example.nv_screen_projection.common.view.ConfirmSystemDialog;
import com.example.nv_screen_projection.floatbutton.FloatButtonService;
import com.example.nv_screen_projection.floatbutton.FloatButtonViewModel;
import com.example.nv_screen_projection.mirrorcontrol.activity.MirrorControlActivity;
import com.example.nv_screen_projection.remotecontrol.OnActionCallback;
import com.example.nv_screen_projection.remotecontrol.RemoteControlActivity;
import com.example.nv_screen_projection.remotecontrol.view.CustomSeekbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

import nova.priv.hand.easypluto.MainActivity;
import nova.priv.hand.easypluto.example.DartSide;

@RunWith(RobolectricTestRunner.class)
public class NvScreenProjectionPluginTest {
    private static final String CHANNEL = "nv_screen_projection";
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
    }

    @Test
    public void answersThePlatformVersionAndOneForAnythingElseBeforeInit() {
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call(CHANNEL, "getPlatformVersion", null).value);
        for (String method : new String[]{"getProjectionStatus", "getDevices", "startMirror", "startRemoteControl", "noSuchMethod"}) {
            assertEquals(method, 1, dart.call(CHANNEL, method, null).value);
        }
    }

    private <T extends android.app.Activity> T started(Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private RemoteControlActivity remoteControl(int layoutType) {
        RemoteControlActivity.Companion.startRemoteControl(activity, layoutType, new Bundle(), new OnActionCallback() {
            @Override
            public void onVolumeChange(int volume, int max) {
            }

            @Override
            public void onPlayOrExitChange(boolean play) {
            }
        });
        return started(RemoteControlActivity.class);
    }

    @Test
    public void eachScreenInflatesThroughItsBinding() {
        // the remote control's three layouts: 0 handy, 1 document, any other the default (key mode shown)
        assertTrue(remoteControl(0).findViewById(R.id.volume_seekbar) instanceof CustomSeekbar);
        assertEquals(View.GONE, remoteControl(1).findViewById(R.id.play).getVisibility());
        assertEquals(1, ((ViewFlipper) remoteControl(7).findViewById(R.id.view_flipper)).getDisplayedChild());

        // the mirror control: landscape, its action bar shown, the pen panel hidden
        MirrorControlActivity.Companion.startMirrorControl(activity, Map.of("isShowControl", true), null);
        MirrorControlActivity mirror = started(MirrorControlActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mirror.getRequestedOrientation());
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.btn_mark).getVisibility());
        assertEquals(View.GONE, mirror.findViewById(R.id.pen_stroke_1).getVisibility());

        // the float button: the pill shows when asked to; its expanded card is inflated too
        ServiceController<FloatButtonService> floatButton = Robolectric.buildService(FloatButtonService.class).create().startCommand(0, 1);
        FloatButtonService service = floatButton.get();
        FloatButtonViewModel.INSTANCE.isShowSuspendWindow().postValue(true);
        DartSide.idle();
        assertEquals("Mirroring", ((TextView) service.getFloatRootView().findViewById(R.id.projection_status)).getText().toString());
        assertTrue(service.getFloatExpandView().findViewById(R.id.projection_card) instanceof CardView);
        floatButton.destroy();   // it stops watching the float button's state, which outlives this test

        // the two confirm dialogs: a cancel text shows the cancel button
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setCancelBtnText("No");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_cancel_btn).getVisibility());
        ConfirmSystemDialog systemDialog = new ConfirmSystemDialog(activity);
        systemDialog.setOkBtnText("Stop");
        assertEquals("Stop", ((TextView) systemDialog.findViewById(R.id.dialog_ok_btn)).getText().toString());
    }
}
