/*
 * Starts the app and checks the nv_screen_projection plugin and the screens and views it owns. The
 * tests cover the method channel's answers before init, the remote-control, mirror-control,
 * float-button and dialog layouts, the message codec, the overlay permission flow, and two custom
 * views drawn into bitmaps. started rebuilds each screen the plugin opens from the intent the main
 * activity sent. The view tests lay out a view at an exact size with laidOut, draw it into a
 * bitmap, read pixels, and feed it touches built by touch.
 */
package com.example.nv_screen_projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.cardview.widget.CardView;

import com.example.nv_screen_projection.basicchannel.MessagerData;
import com.example.nv_screen_projection.basicchannel.MessagerDataCodec;
import com.example.nv_screen_projection.common.view.ConfirmDialog;
import com.example.nv_screen_projection.common.view.ConfirmSystemDialog;
import com.example.nv_screen_projection.floatbutton.FloatButtonService;
import com.example.nv_screen_projection.floatbutton.FloatButtonViewModel;
import com.example.nv_screen_projection.mirrorcontrol.activity.MirrorControlActivity;
import com.example.nv_screen_projection.permission.PermissionManager;
import com.example.nv_screen_projection.remotecontrol.OnActionCallback;
import com.example.nv_screen_projection.remotecontrol.RemoteControlActivity;
import com.example.nv_screen_projection.remotecontrol.TouchBallView;
import com.example.nv_screen_projection.remotecontrol.view.CustomSeekbar;
import com.example.nv_screen_projection.remotecontrol.view.OnSeekbarTrackListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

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
        // The version is "Android " followed by the build's release name.
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call(CHANNEL, "getPlatformVersion", null).value);
        for (String method : new String[]{"getProjectionStatus", "getDevices", "startMirror", "startRemoteControl", "noSuchMethod"}) {
            // Before init, each of these, a made-up name included, answers 1.
            assertEquals(method, 1, dart.call(CHANNEL, method, null).value);
        }
    }

    private <T extends android.app.Activity> T started(Class<T> type) {
        // Takes the next intent the activity started and checks that it names the expected class.
        // It then builds that activity from the same intent, so its extras reach the activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private RemoteControlActivity remoteControl(int layoutType) {
        // The callbacks are left empty because only the inflated layout is checked.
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
        // 7 stands here for any value other than 0 and 1.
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
        // postValue hands the value to the main thread later, so the test idles before reading the
        // view.
        FloatButtonViewModel.INSTANCE.isShowSuspendWindow().postValue(true);
        DartSide.idle();
        assertEquals("Mirroring", ((TextView) service.getFloatRootView().findViewById(R.id.projection_status)).getText().toString());
        assertTrue(service.getFloatExpandView().findViewById(R.id.projection_card) instanceof CardView);
        floatButton.destroy();   // it stops watching the float button's state, which outlives this test
        // After destroy, the pill's view is no longer among the views the window manager holds.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(service.getWindowManager())).getViews().contains(service.getFloatRootView()));

        // the two confirm dialogs: a cancel text shows the cancel button
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // Setting a cancel text is what makes the cancel button visible.
        dialog.setCancelBtnText("No");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_cancel_btn).getVisibility());
        ConfirmSystemDialog systemDialog = new ConfirmSystemDialog(activity);
        systemDialog.setOkBtnText("Stop");
        assertEquals("Stop", ((TextView) systemDialog.findViewById(R.id.dialog_ok_btn)).getText().toString());
    }

    @Test
    public void aMessageDecodesAsItWasEncoded() {
        MessagerData message = new MessagerData("2", Map.of("progress", "37"));
        ByteBuffer encoded = MessagerDataCodec.Companion.getINSTANCE().encodeMessage(message);
        // Rewinding puts the position back at 0, so decoding starts at the first byte whatever
        // position encoding left.
        encoded.rewind();
        // Equality with the original covers both the decoded code string and the decoded map.
        assertEquals(message, MessagerDataCodec.Companion.getINSTANCE().decodeMessage(encoded));
    }

    @Test
    public void anOverlayOnlyRequestIsAnsweredOnReturnFromTheSettings() {
        // Overlays are refused at request time, so the request has to go through the settings
        // screen.
        ShadowSettings.setCanDrawOverlays(false);
        PermissionManager permissions = new PermissionManager(activity);
        // A one-element array lets the lambda store the status it is given.
        int[] answer = {0};
        permissions.requestAlertWindowPermission(status -> {
            answer[0] = status;
            // The callback is a Kotlin function returning Unit, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        // Permission is granted before the result comes back, as if the user allowed it in
        // settings.
        ShadowSettings.setCanDrawOverlays(true);
        // 257 is passed as the request code of the settings round trip.
        permissions.onActivityResult(257, Activity.RESULT_OK, null);
        DartSide.idle();
        // 1 is the status the callback receives once overlays are allowed.
        assertEquals(1, answer[0]);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position matter
        // to these views.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static Bitmap laidOut(View view, int width, int height) {
        // EXACTLY specs force the view to the given size, and layout at 0,0 gives it those bounds
        // before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // The bitmap is blank and the size of the view, ready for the caller to draw into.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void remoteControlViews() {
        // the seekbar's icon shows when its size is the icon's own (48 px: 64 px high less 8 px padding a side)
        CustomSeekbar bar = new CustomSeekbar(activity);
        Bitmap pixels = laidOut(bar, 200, 64);
        bar.draw(new Canvas(pixels));
        assertEquals(0xFFA9AEB8, pixels.getPixel(32, 32));
        // with a minimum of 20, the thumb at 20 sits at the track's start
        CustomSeekbar ranged = new CustomSeekbar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.seekbarMin, "20").build());
        // 300 by 50 gives the track a known width on which to place the thumb.
        laidOut(ranged, 300, 50);
        ranged.setValue(20);
        // left is 8, the track's start, so a value at the minimum puts the thumb at no offset
        // along the track.
        assertEquals(8f, ranged.getThumbAreaRect().left, 0f);
        // a drag that a parent cancels ends the track: later moves change nothing
        List<String> track = new ArrayList<>();
        bar.setOnSeekbarTrackListener(new OnSeekbarTrackListener() {
            public void onTrackStart(int value) { track.add("start"); }
            public void onValueChange(int value, boolean isDragging) { track.add("value " + value); }
            public void onTrackEnd(int value) { track.add("end"); }
        });
        // Down starts the track and cancel ends it; the move after that must add nothing.
        touch(bar, MotionEvent.ACTION_DOWN, 32, 32);
        touch(bar, MotionEvent.ACTION_CANCEL, 32, 32);
        touch(bar, MotionEvent.ACTION_MOVE, 132, 32);
        // No value entries appear, so neither the down, the cancel nor the later move reported a
        // value.
        assertEquals(List.of("start", "end"), track);

        // the touch ball follows a drag inside its parent
        FrameLayout parent = new FrameLayout(activity);
        TouchBallView ball = new TouchBallView(activity);
        // The ball fills its 200 by 200 parent, and the touches go to the parent, so the ball
        // receives them through normal dispatch.
        parent.addView(ball, new FrameLayout.LayoutParams(200, 200));
        pixels = laidOut(parent, 200, 200);
        touch(parent, MotionEvent.ACTION_DOWN, 10, 10);
        touch(parent, MotionEvent.ACTION_MOVE, 150, 150);
        ball.draw(new Canvas(pixels));
        // After the drag from (10, 10) to (150, 150), the pixel at the drag's end is blue, so the
        // ball is drawn there.
        assertEquals(Color.BLUE, pixels.getPixel(150, 150));
    }
}
