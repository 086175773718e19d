package com.example.nv_screen_projection;

import static com.torsavel.mobile.sdk.ProjectionJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.nv_screen_projection.mirrorcontrol.activity.MirrorControlActivity;
import com.example.nv_screen_projection.remotecontrol.AbsRemoteControlView;
import com.example.nv_screen_projection.remotecontrol.RemoteControlActivity;
import com.example.nv_screen_projection.remotecontrol.view.CustomSeekbar;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.receiverstub.ReceiverStandIn;
import com.torsavel.mobile.receiverstub.ReceiverStandIn.Frame;
import com.torsavel.mobile.sdk.TFFMobileApi;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nova.priv.hand.easypluto.MainActivity;
import nova.priv.hand.easypluto.example.DartSide;
import nova.priv.hand.easypluto.example.DeviceSeed;
import nova.priv.hand.easypluto.example.ListedServicesActivityManager;
import nova.priv.hand.easypluto.example.SleepingSystemClock;

/** Each job of channel nv_screen_projection from the app's start, against the receiver stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SleepingSystemClock.class, ListedServicesActivityManager.class})
public class ProjectionChannelJobsTest {
    // Every call() and begin() targets this method channel name.
    private static final String CHANNEL = "nv_screen_projection";
    // pushed() reads what arrived on this channel; each message is a map holding a code and its
    // data.
    private static final String MESSAGES = "nv_screen_projection_basicMessageChannel";
    private MainActivity activity;
    private DartSide dart;
    // Only tests that need a receiver set this; it stays null otherwise, which stop() checks
    // before closing.
    private ReceiverStandIn receiver;

    @Before
    public void startApp() throws Exception {
        // a fresh process: no casting or screen capture left over from an earlier test in this sandbox
        AppStatusManager.setAppStatus2(AppStatusManager.EnumAppStatus.free);
        ClientApplication.getInstance().screenRecordService = null;
        // setup() runs create, start and resume, so the Flutter engine exists before DartSide
        // takes its executor.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
        SpUtils.setParam(activity, "spkey_discovery_ip", "127.0.0.1");
        // A fresh start answers 0; lifeCycle shows that a second initProjection answers 1.
        assertEquals(0, call("initProjection"));
        dart.startServices();
    }

    @After
    public void stop() throws Exception {
        // A test may have disposed already; call() asserts only a success answer, so a status of 1
        // here still passes.
        call("disposeProjection");
        dart.destroyServices();
        if (receiver != null) {
            receiver.close();
        }
    }

    /** Calls method with arguments given as key, value, ... and returns the answer. */
    private Object call(String method, Object... keyValues) {
        // Arguments pair up by position: call("seekMedia", "progress", 37) gives {progress=37},
        // while an odd count throws at keyValues[i + 1].
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        DartSide.Answer answer = dart.call(CHANNEL, method, args);
        // Only the answer kind is asserted, with the method name as the message, so an error
        // answer fails the test; the status value is left for each caller to check.
        assertEquals(method, "success", answer.kind);
        return answer.value;
    }

    /** The messages pushed on the basic channel so far, each as code + data. */
    private List<String> pushed() {
        List<String> codes = new ArrayList<>();
        for (Object m : dart.received(MESSAGES)) {
            // Concatenating with "" joins code and data into one string such as 5{"status":"2"},
            // the form the tests' expected lists use.
            codes.add(((Map<?, ?>) m).get("code") + "" + ((Map<?, ?>) m).get("data"));
        }
        return codes;
    }

    /** The next command id the receiver got, waited for while the main looper runs. */
    private Frame frame(int id) {
        // A one-element array lets the lambda store the frame, since a captured local must be
        // effectively final.
        Frame[] f = new Frame[1];
        DartSide.waitFor(() -> {
            try {
                // The wait keeps asking for a frame with this id until one comes back non-null or
                // 15000 ms pass.
                return (f[0] = receiver.take(id, 0)) != null;
            } catch (InterruptedException e) {
                // An interrupt ends the wait; the assert below then fails unless a frame was
                // already stored.
                return true;
            }
        }, 15000);
        assertNotNull("the receiver got no command " + id, f[0]);
        return f[0];
    }

    private Object connect(Map<?, ?> device, String pinCode) {
        Map<String, Object> info = new HashMap<>();
        // The device map is copied because devices() passes an immutable Map.of, into which
        // pinCode could not be put; a null pinCode is stored as a null value.
        info.putAll((Map<String, Object>) device);
        info.put("pinCode", pinCode);
        SleepingSystemClock.later();
        return call("connectDevice", "deviceInfo", info);
    }

    private Map<?, ?> scan() {
        SleepingSystemClock.later();
        // forcedScan true asks for a new scan; the result map holds a status and a devices list.
        return (Map<?, ?>) call("getDevices", "forcedScan", true);
    }

    private void connected() throws Exception {
        // With a null PIN the receiver needs none, so connecting with a null pinCode answers 0; it
        // is the only receiver listening, so it is device 0.
        receiver = new ReceiverStandIn("Hall", 1920, 1080, null).start();
        assertEquals(0, connect((Map<?, ?>) ((List<?>) scan().get("devices")).get(0), null));
    }

    private static String file(String name, String text) throws Exception {
        // Each call makes a new temporary directory, so the same name used twice never overwrites
        // an earlier file; the short text is what tests later compare with what the receiver
        // fetched.
        File f = new File(Files.createTempDirectory("media").toFile(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    @Test
    public void lifeCycle() {
        // startApp already initialised, so init answers 1; the status is 0 while idle and 1 after
        // dispose, a second dispose answers 1, and the closing init answers 0, which leaves the
        // state stop() expects.
        assertEquals(1, call("initProjection"));
        assertEquals(0, call("getProjectionStatus"));
        assertEquals(0, call("disposeProjection"));
        assertEquals(1, call("disposeProjection"));
        assertEquals(1, call("getProjectionStatus"));
        assertEquals(0, call("initProjection"));
    }

    @Test
    public void devices() throws Exception {
        // This receiver requires PIN 4821, so the scan reports isPinCodeNeeds as "1".
        receiver = new ReceiverStandIn("Hall", 1920, 1080, "4821").start();
        Map<?, ?> found = scan();
        assertEquals(0, found.get("status"));
        Map<?, ?> hall = (Map<?, ?>) ((List<?>) found.get("devices")).get(0);
        assertEquals(Arrays.asList("127.0.0.1", "Hall", "1"), Arrays.asList(hall.get("ip"), hall.get("deviceName"), hall.get("isPinCodeNeeds")));
        // An empty PIN answers 2, a wrong one 3 and the right one 0; an address with no receiver
        // answers 1.
        assertEquals(2, connect(hall, ""));
        assertEquals(3, connect(hall, "1111"));
        assertEquals(0, connect(hall, "4821"));
        assertTrue(receiver.accepted());
        assertEquals(1, connect(Map.of("ip", "10.9.8.7", "deviceName", "Far", "isPinCodeNeeds", "0"), null));

        assertEquals(0, call("disconnectDevice", "deviceIp", "127.0.0.1"));
        // Waiting for the DISCONNECT frame proves the command reached the receiver before the
        // selected IP is checked as cleared.
        frame(ReceiverStandIn.DISCONNECT);
        assertEquals("", GlobalData.CURRENT_SELECTED_IP);
    }

    @Test
    public void castMedia() throws Exception {
        DeviceSeed.seed(activity);
        connected();
        // Types 1 to 4 are supported: 1 takes a mediaId or a path, 2 an mp3, 3 a jpg and 4 a pdf,
        // which also needs size.
        assertEquals(Arrays.asList(1, 2, 3, 4), call("getSupportMediaTypes"));
        assertEquals(0, call("startMedia", "mediaType", 1, "mediaId", "5"));
        assertEquals(2, call("getProjectionStatus"));
        assertEquals(0, call("stopMedia"));
        assertEquals(0, call("startMedia", "mediaType", 2, "path", file("song.mp3", "tones")));
        assertEquals(0, call("startMedia", "mediaType", 3, "path", file("shot.jpg", "pixels")));
        assertEquals(0, call("startMedia", "mediaType", 4, "path", file("report.pdf", "pages"), "size", 5, "modifyDate", 1700000000L));
        assertEquals(0, call("stopMedia"));
        // An unsupported type (7) answers 10, as does a call with no type.
        assertEquals(10, call("startMedia", "mediaType", 7, "path", file("x.bin", "?")));
        assertEquals(1, call("startMedia", "mediaType", 1));   // neither a media id nor a path
        assertEquals(10, call("startMedia", "mediaId", "5"));  // no media type
        assertEquals(1, call("startMedia", "mediaType", 4, "path", file("memo.pdf", "words")));   // a document without size
        // Idling past 16 seconds lets any late push arrive, so the full list below would show an
        // extra entry made by the failed calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));   // no second answer at the timeout
        // The whole list is compared, so any new or reordered push from these calls breaks this
        // assert.
        assertEquals(Arrays.asList("5{\"status\":\"2\"}", "5{\"status\":\"0\"}", "3{}", "5{\"status\":\"3\"}",
                "5{\"status\":\"4\"}", "5{\"status\":\"5\"}", "5{\"status\":\"0\"}", "3{}"), pushed());
        // subList(1, 4) takes the second to fourth fetches, which are the three files' contents in
        // the order they were sent.
        assertEquals(Arrays.asList("tones", "pixels", "pages"), texts(receiver.fetched()).subList(1, 4));
    }

    @Test
    public void playbackControl() throws Exception {
        connected();
        // Before any media starts, every control method answers 1; one argument map carries every
        // key any of them might read.
        for (String method : new String[]{"pauseMedia", "resumeMedia", "seekMedia", "setMediaVolume", "setMediaVol", "scalePhoto"}) {
            assertEquals(method, 1, call(method, "progress", 5, "volume", 5, "type", 1, "cx", 0.5, "cy", 0.5, "percent", 2.0));
        }
        assertEquals(0, call("startMedia", "mediaType", 1, "path", file("clip.mp4", "frames")));
        assertEquals(0, call("pauseMedia"));
        assertEquals(0, call("resumeMedia"));
        assertEquals(0, call("seekMedia", "progress", 37));
        // A seek is also pushed to Flutter as code 2 with the progress as a string.
        assertTrue(pushed().contains("2{\"progress\":\"37\"}"));
        // The volume reads 0 at first; setMediaVol with only a type answers 1, while
        // setMediaVolume 30 reads back as 30.
        assertEquals(0, call("getMediaVolume"));
        assertEquals(1, call("setMediaVol", "type", 1));
        assertEquals(0, call("setMediaVolume", "volume", 30));
        assertEquals(30, call("getMediaVolume"));
        assertEquals(0, call("stopMedia"));
        assertEquals(0, call("startMedia", "mediaType", 3, "path", file("shot.jpg", "pixels")));
        // scalePhoto answers [percent, cx, cy]; cx 0.25, cy 0.75 and percent 2.0 give [2.0, 0.25,
        // 0.75], and the PHOTO_SCALE frame carries 2.0 as its first float.
        assertEquals(Arrays.asList(2.0, 0.25, 0.75), call("scalePhoto", "cx", 0.25, "cy", 0.75, "percent", 2.0));
        assertEquals(2f, frame(ReceiverStandIn.PHOTO_SCALE).buffer().getFloat(0), 0f);
    }

    /**
     * Hands MainActivity's screen-capture request, if it made one, its result (a granted one carries
     * the projection's token, as the system's does), then grants the microphone it asks for next.
     */
    private void consent(int resultCode) {
        // The system capture intent's component picks out the capture request from any other
        // activities MainActivity started.
        ComponentName captureActivity = activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent();
        ShadowActivity.IntentForResult capture;
        do {
            // The started activities are drained in order; if none is the capture request, the
            // method returns without answering.
            if ((capture = shadowOf(activity).getNextStartedActivityForResult()) == null) {
                return;
            }
        } while (!captureActivity.equals(capture.intent.getComponent()));
        Bundle token = new Bundle();
        // The Binder is put under the extra key a real projection result uses, so the code reading
        // the token finds one.
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(activity).receiveResult(capture.intent, resultCode, new Intent().putExtras(token));
        // Read after the result is delivered, because the microphone request follows it; only a
        // granted result answers it, so a cancelled consent leaves it pending.
        ShadowActivity.PermissionsRequest microphone = shadowOf(activity).getLastRequestedPermission();
        if (resultCode == Activity.RESULT_OK) {
            activity.onRequestPermissionsResult(microphone.requestCode, microphone.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    /** The overlay window's view with this id, once it shows. */
    private static View overlay(int id) {
        View[] found = new View[1];
        DartSide.waitFor(() -> {
            // Every view added to the shadow window manager is searched, which covers overlay
            // windows outside the activity; isShown also requires the view and its ancestors to be
            // visible and attached.
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews()) {
                if ((found[0] = window.findViewById(id)) != null && found[0].isShown()) {
                    return true;
                }
            }
            return false;
        }, 15000);
        assertNotNull(found[0]);
        return found[0];
    }

    private Object startMirror(int consent) throws Exception {
        SleepingSystemClock.later();
        // begin is used instead of call because the answer comes only after consent is handed
        // over; the array is filled when it arrives.
        DartSide.Answer[] answer = dart.begin(CHANNEL, "startMirror", null);
        consent(consent);
        dart.startServices();
        assertTrue(DartSide.waitFor(() -> answer[0] != null, 15000));
        dart.startServices();
        return answer[0].value;
    }

    @Test
    public void mirrorAndFloatButton() throws Exception {
        // Without this permission, startMirror shows the overlay-permission tips dialog instead,
        // as pageTexts checks.
        ShadowSettings.setCanDrawOverlays(true);
        connected();
        // A cancelled capture consent answers 2.
        assertEquals(2, startMirror(Activity.RESULT_CANCELED));
        // Texts put before the granted attempt are what the floating pill and stop button show.
        assertEquals(0, call("putPageText", "textMap", Map.of("mirroringBtn", "Casting", "stopMirrorBtn", "Stop casting")));
        assertEquals(0, startMirror(Activity.RESULT_OK));
        frame(ReceiverStandIn.MIRROR_PLAY);
        assertTrue(DartSide.waitFor(receiver::mirrorStreamOpen, 15000));
        // While mirroring, the projection status is 1.
        assertEquals(1, call("getProjectionStatus"));
        TextView pill = (TextView) overlay(R.id.projection_status);
        assertEquals("Casting", pill.getText().toString());
        ((View) pill.getParent()).performClick();
        TextView stop = (TextView) overlay(R.id.stop_mirror);
        assertEquals("Stop casting", stop.getText().toString());
        stop.performClick();
        frame(ReceiverStandIn.MIRROR_STOP);
        // The stop from the overlay is only done once the SDK's mirror status is 0 and the
        // receiver's mirror stream is closed.
        assertTrue(DartSide.waitFor(() -> TFFMobileApi.getInstance().getMirrorStatus() == 0 && !receiver.mirrorStreamOpen(), 15000));
        // Between the status pushes, the overlay stop also pushes code 99 with mirror_screen stop.
        assertEquals(Arrays.asList("5{\"status\":\"0\"}", "5{\"status\":\"1\"}", "99{\"mirror_screen\":\"stop\"}", "5{\"status\":\"0\"}"), pushed().subList(0, 4));

        // A mirror started after an overlay stop can still be stopped through the channel, after
        // which the status is back to 0.
        assertEquals(0, startMirror(Activity.RESULT_OK));
        assertEquals(0, call("stopMirror"));
        assertEquals(0, call("getProjectionStatus"));
    }

    /** The next remote command the receiver got: command, then pen width and colour (or a point). */
    private List<Integer> remoteCmd() {
        ByteBuffer cmd = frame(ReceiverStandIn.REMOTE_CMD).buffer();
        // Relative getInt calls advance the buffer position, so the three values are read from the
        // start in order.
        return Arrays.asList(cmd.getInt(), cmd.getInt(), cmd.getInt());
    }

    @Test
    public void reverseControl() throws Exception {
        connected();
        // startMirrorControl answers only after its page is running; the intent it started is
        // taken from the application's shadow so Robolectric can build that page.
        DartSide.Answer[] started = dart.begin(CHANNEL, "startMirrorControl", Map.of("options", Map.of("isShowControl", true)));
        ActivityController<MirrorControlActivity> controller = Robolectric.buildActivity(MirrorControlActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        MirrorControlActivity control = controller.get();
        // The second of idling gives the page time to ask for the receiver's screen;
        // reverseControlLeftAtOnce shows that a page paused before then asks for none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        frame(ReceiverStandIn.SERVER_SCREEN_PLAY);
        assertTrue(DartSide.waitFor(() -> started[0] != null, 15000));
        assertEquals(0, started[0].value);
        assertTrue(DartSide.waitFor(receiver::screenStreamOpen, 15000));
        assertEquals(3, (int) remoteCmd().get(0));   // ready: touch mode, marks cleared
        control.findViewById(R.id.btn_key_home).performClick();
        control.findViewById(R.id.btn_key_home).performClick();   // a second tap at once is ignored
        assertEquals(1, (int) remoteCmd().get(0));
        control.findViewById(R.id.btn_key_back).performClick();
        assertEquals(Arrays.asList(2, 0, 0), remoteCmd());
        control.findViewById(R.id.btn_mark).performClick();
        assertEquals(4, (int) remoteCmd().get(0));
        // Together, the second mark tap and the pen stroke yield the pen command and then a 4, in
        // that order.
        control.findViewById(R.id.btn_mark).performClick();
        control.findViewById(R.id.pen_stroke_2).performClick();
        assertEquals(Arrays.asList(6, 6, 0xFFE93324), remoteCmd());   // the pen: width, then colour
        assertEquals(4, (int) remoteCmd().get(0));
        control.findViewById(R.id.pen_color_6).performClick();
        assertEquals(Arrays.asList(6, 6, 0xFF46ED13), remoteCmd());

        assertEquals(0, call("stopMirrorControl"));
        // Delivering the intent that stopMirrorControl started is what finishes the page.
        controller.newIntent(shadowOf(activity.getApplication()).getNextStartedActivity());
        frame(ReceiverStandIn.SERVER_SCREEN_STOP);
        assertTrue(control.isFinishing());
        // The first push is controlState 1 and the last is controlState 0, once the control has
        // stopped.
        assertEquals("4{\"controlState\":\"1\"}", pushed().get(0));
        assertEquals("4{\"controlState\":\"0\"}", pushed().get(pushed().size() - 1));
    }

    /** Left within the second before it asks for the receiver's screen, the page asks for none. */
    @Test
    public void reverseControlLeftAtOnce() throws Exception {
        connected();
        dart.begin(CHANNEL, "startMirrorControl", Map.of("options", Map.of("isShowControl", true)));
        ActivityController<MirrorControlActivity> controller = Robolectric.buildActivity(MirrorControlActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The paused page never adds a view to its control container.
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.llyout_mirror_controll_view)).getChildCount());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, with no meta state.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void remoteControl() throws Exception {
        connected();
        // The title shown comes from options.remoteControl.
        assertEquals(0, call("startRemoteControl", "layoutType", 0, "options", Map.of("remoteControl", "Projector")));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        RemoteControlActivity remote = Robolectric.buildActivity(RemoteControlActivity.class, intent).setup().get();
        assertEquals("Projector", ((TextView) remote.findViewById(R.id.control_title)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        frame(ReceiverStandIn.REMOTE_CONTROL_START);
        CustomSeekbar seekbar = remote.findViewById(R.id.volume_seekbar);
        // The wait is for a laid-out seekbar and a max volume of 100, so the thumb has real
        // coordinates to tap below.
        assertTrue(DartSide.waitFor(() -> seekbar.getThumbAreaRect().width() > 0 && ((AbsRemoteControlView) remote.controlView).getMaxVol() == 100, 15000));

        remote.findViewById(R.id.remote_key_home).performClick();
        assertEquals(1, frame(ReceiverStandIn.REMOTE_CMD).buffer().getInt());
        View mousePad = remote.findViewById(R.id.layout_mouse_pad);
        touch(mousePad, MotionEvent.ACTION_DOWN, 10, 10);
        touch(mousePad, MotionEvent.ACTION_UP, 10, 10);
        // The mouse-pad frame carries the touch action as an int at byte offset 8.
        assertEquals(MotionEvent.ACTION_DOWN, frame(ReceiverStandIn.MOUSE_TOUCH).buffer().getInt(8));
        touch(remote.findViewById(R.id.layout_touch_pad), MotionEvent.ACTION_DOWN, 10, 10);
        // A touch-pad press goes to the receiver's UDP port as a raw packet.
        assertEquals(ReceiverStandIn.UDP_PORT, frame(ReceiverStandIn.RAW).port);
        RectF thumb = seekbar.getThumbAreaRect();
        touch(seekbar, MotionEvent.ACTION_DOWN, thumb.centerX(), thumb.centerY());
        touch(seekbar, MotionEvent.ACTION_UP, thumb.centerX(), thumb.centerY());
        // Tapping the thumb's centre pushes code 6 with the current volume 0 and the max of 100.
        assertTrue(pushed().contains("6{\"currentVolume\":\"0\",\"maxVolume\":\"100\"}"));

        assertEquals(0, call("sendRemoteCmd", "cmd", 3));
        // Channel command 3 reaches the receiver as 19, so channel codes and wire codes differ.
        assertEquals(19, frame(ReceiverStandIn.REMOTE_CMD).buffer().getInt());
    }

    @Test
    public void pageTexts() {
        assertEquals(0, call("putPageText", "textMap", Map.of("mirrorPermissionTipsTitle", "Overlay",
                "mirrorPermissionTipsMessage", "Allow drawing over apps", "mirrorPermissionTipsBtn", "Settings")));
        // invoke does not wait for an answer; with no overlay permission in this test, startMirror
        // shows the tips dialog built from the texts put above.
        dart.invoke(CHANNEL, "startMirror", null);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Overlay", "Allow drawing over apps", "Settings"), Arrays.asList(
                text(tips, R.id.dialog_content_title), text(tips, R.id.dialog_content_msg), text(tips, R.id.dialog_ok_btn)));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiChanges() throws Exception {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(activity.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        // The address set on the shadow Wi-Fi info is what updateDataWhenWifiConnected copies into
        // GlobalData.LOCAL_IP.
        assertEquals(0, call("updateDataWhenWifiConnected"));
        assertEquals("192.168.1.23", GlobalData.LOCAL_IP);

        receiver = new ReceiverStandIn("Hall", 1920, 1080, null).start();
        assertEquals(1, ((List<?>) scan().get("devices")).size());
        // Reporting Wi-Fi as disconnected empties the device list the SDK had just found.
        assertEquals(0, call("updateDataWhenWifiDisconnected"));
        assertTrue(TFFMobileApi.getInstance().getDevices().isEmpty());
    }
}
