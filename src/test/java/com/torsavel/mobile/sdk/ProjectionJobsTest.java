package com.torsavel.mobile.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.net.WebServerManager;
import com.torsavel.mobile.component.view.MousePadView;
import com.torsavel.mobile.component.view.TouchPadView;
import com.torsavel.mobile.receiverstub.ReceiverStandIn;
import com.torsavel.mobile.receiverstub.ReceiverStandIn.Frame;
import com.torsavel.mobile.ui.activity.MirrorActivity;
import com.torsavel.mobile.ui.dialog.GiveupHostPermissionDialogActivity;
import com.torsavel.mobile.ui.dialog.PullPlayMirrorDialogActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nova.priv.hand.easypluto.example.DartSide;
import nova.priv.hand.easypluto.example.SleepingSystemClock;

/** The SDK's jobs through TFFMobileApi against the receiver stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingSystemClock.class)
public class ProjectionJobsTest {
    private static final long WAIT_MS = 15000;

    private final TFFMobileApi api = TFFMobileApi.getInstance();
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };
    private Application app;
    private ReceiverStandIn receiver;

    @Before
    public void startSdk() {
        app = RuntimeEnvironment.getApplication();
        api.init(app);
        SpUtils.setParam("spkey_discovery_ip", "127.0.0.1");
        api.startTffMobileService(app);
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UdpService.class, service).create();
        HandlerManager.getInstance().addHandler(ProjectionJobsTest.class.hashCode(), handler);
    }

    @After
    public void stopSdk() {
        api.stopTffMobileService(app);
        HandlerManager.getInstance().removeHandler(handler);
        if (receiver != null) {
            receiver.close();
        }
    }

    private static void later() {
        SleepingSystemClock.later();
    }

    /** Takes the oldest message with this what, waiting for it. */
    private Message take(int what) {
        Message[] found = new Message[1];
        DartSide.waitFor(() -> {
            for (Message m : messages) {
                if (m.what == what) {
                    messages.remove(m);
                    found[0] = m;
                    return true;
                }
            }
            return false;
        }, WAIT_MS);
        assertNotNull("no message " + what, found[0]);
        return found[0];
    }

    private Frame frame(int id) throws InterruptedException {
        Frame f = receiver.take(id, WAIT_MS);
        assertNotNull("the receiver got no command " + id, f);
        return f;
    }

    private void scan() {
        later();
        api.scanDevices();
    }

    private void connectTo(String pincode) throws Exception {
        receiver = new ReceiverStandIn("Hall", 1920, 1080, pincode).start();
        scan();
        take(4208);
        later();
        api.connect(api.getDevices().iterator().next());
    }

    private void connected() throws Exception {
        connectTo(null);
        take(4239);
    }

    @Test
    public void discoverReceivers() throws Exception {
        scan();
        take(4236);
        assertTrue(api.getDevices().isEmpty());

        receiver = new ReceiverStandIn("Hall", 1920, 1080, null).start();
        scan();
        take(4208);
        assertEquals("Hall", api.getDevices().iterator().next().devname);
        assertEquals("127.0.0.1", api.getDevices().iterator().next().ip);
    }

    @Test
    public void connectWithPincodeDisconnectAndSearchAndConnect() throws Exception {
        connectTo("4821");
        take(4252);
        api.checkPincode2ConnectCmd("127.0.0.1", "1111");
        assertEquals(2, take(4240).arg1);
        api.checkPincode2ConnectCmd("127.0.0.1", "4821");
        take(4239);
        assertTrue(receiver.accepted());
        int[] wh = new int[2];
        assertEquals(0, api.getReceiverScreenWH(wh));
        assertArrayEquals(new int[]{1920, 1080}, wh);

        api.disconnect();
        assertTrue(DartSide.waitFor(() -> !receiver.connected(), WAIT_MS));
        frame(ReceiverStandIn.DISCONNECT);
        assertEquals("", GlobalData.CURRENT_SELECTED_IP);

        api.searchAndConnect("4821");
        take(4239);
        assertEquals("127.0.0.1", GlobalData.CURRENT_SELECTED_IP);

        receiver.close();
        api.searchAndConnect("127.0.0.1");
        assertEquals(1, take(4240).arg1);
    }

    @Test
    public void castMediaDocumentAndPhoto() throws Exception {
        connected();
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, api.startMedia(1, video.getPath()));
        take(4297);
        assertEquals("frames", new String(receiver.fetched().get(0), StandardCharsets.UTF_8));
        assertEquals(2, api.getMirrorStatus());

        api.pause();
        take(4300);
        api.resume();
        take(4299);
        api.seek(37);
        assertEquals(37, take(4107).obj);
        api.seekMediaVol(30);
        assertEquals(30, take(4263).arg1);
        api.setMediaVol(1);
        assertEquals(31, take(4263).arg1);
        api.getMediaVol();
        assertEquals(31, take(4263).arg1);
        api.sendImageRotate(90);
        assertEquals(90, frame(ReceiverStandIn.IMAGE_ROTATE).buffer().getInt());
        api.stopMedia();
        take(4298);
        assertEquals(0, api.getMirrorStatus());
        assertEquals(0, WebServerManager.getInstance().getServerPort());

        File photo = File.createTempFile("shot", ".jpg");
        Files.write(photo.toPath(), "pixels".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, api.startMedia(3, photo.getPath()));
        take(4297);
        api.scalePhoto(2f, 0.25f, 0.75f);
        assertArrayEquals(new Float[]{2f, 0.25f, 0.75f}, (Float[]) take(4108).obj);
        api.sendSinglePhoto(photo.getPath(), 0);
        take(4250);
        api.sendSinglePhoto(photo.getPath(), 1);
        take(4249);

        File doc = File.createTempFile("slides", ".pdf");
        Files.write(doc.toPath(), "pages".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, api.startDocument(doc.getPath(), 5, 1700000000L));
        take(4215);
        assertEquals(Arrays.asList("frames", "pixels", "pixels", "pages"), texts(receiver.fetched()));
        assertEquals(2, api.startMedia(1, doc.getPath() + ".missing"));
    }

    private static List<String> texts(List<byte[]> bodies) {
        List<String> texts = new ArrayList<>();
        for (byte[] b : bodies) {
            texts.add(new String(b, StandardCharsets.UTF_8));
        }
        return texts;
    }

    @Test
    public void remoteControl() throws Exception {
        connected();
        api.startRemotrControl();
        Message ready = take(4219);
        assertEquals(100, ready.getData().getInt("max_vol_value"));
        api.sendRemoteCmd(14);
        assertEquals(14, frame(ReceiverStandIn.REMOTE_CMD).buffer().getInt());
        api.sendInputContent("hello");
        assertEquals("hello", frame(ReceiverStandIn.INPUT).text(0));

        long t = SystemClock.uptimeMillis();
        api.procTouchPadEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 270, 0), 1080, 540);
        byte[] packet = frame(ReceiverStandIn.RAW).data;
        assertEquals(72, packet.length);
        assertEquals(2, packet[0]);
        assertEquals(960, (packet[3] & 0xFF) | (packet[4] & 0xFF) << 8);

        MousePadView mousePad = new MousePadView(app);
        mousePad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 34, 0));
        Frame mouse = frame(ReceiverStandIn.MOUSE_TOUCH);
        assertEquals(12f, mouse.buffer().getFloat(0), 0f);
        assertEquals(MotionEvent.ACTION_DOWN, mouse.buffer().getInt(8));

        TouchPadView touchPad = new TouchPadView(app);
        touchPad.layout(0, 0, 720, 720);
        touchPad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 360, 0));
        Frame touch = frame(ReceiverStandIn.RAW);
        assertEquals(ReceiverStandIn.UDP_PORT, touch.port);
        assertEquals(960, (touch.data[3] & 0xFF) | (touch.data[4] & 0xFF) << 8);
    }

    @Test
    public void receiverApps() throws Exception {
        connected();
        receiver.apps.addAll(Arrays.asList("org.example.slides", "org.example.hidden"));
        api.requestServerAppList(Collections.singletonList("org.example.hidden"));
        assertEquals(Collections.singletonList("org.example.slides"), take(4260).obj);
        api.startServerApp("org.example.slides");
        assertEquals("org.example.slides", frame(ReceiverStandIn.START_APP).text(0));
    }

    @Test
    public void snapshot() throws Exception {
        connected();
        byte[][] picture = new byte[1][];
        assertEquals(0, api.startSnapshot(0, p -> picture[0] = p));
        assertTrue(DartSide.waitFor(() -> picture[0] != null, WAIT_MS));
        assertEquals("PNG", new String(picture[0], 1, 3, StandardCharsets.US_ASCII));
        assertEquals(1920, java.nio.ByteBuffer.wrap(picture[0], 16, 4).getInt());
        api.stopSnapshot();
        assertEquals(0, WebServerManager.getInstance().getSnapServerPort());
    }

    @Test
    public void statusRelays() throws Exception {
        connected();
        api.sendCameraStatusChange(13);
        assertEquals(1, frame(ReceiverStandIn.MICROPHONE_STATUS).buffer().getInt());
        assertEquals(13, frame(ReceiverStandIn.CAMERA_STATUS).buffer().getInt());
        api.sendSmallBallUiEvent((byte) 1, 2, 3, 4, 5, 6, 7);
        Frame ball = frame(ReceiverStandIn.SMALLBALL_UI);
        assertEquals(1, ball.data[0]);
        assertEquals(7, ball.buffer().getInt(21));
        assertEquals(1, GlobalData.checkMirrorAuth(1));
        Frame auth = frame(ReceiverStandIn.AUTH);
        assertEquals(8, auth.data[0]);
        assertEquals(1, auth.buffer().getInt(1));
    }

    @Test
    public void dialogsTheReceiverOpens() throws Exception {
        connected();
        receiver.requestPullPlay();
        PullPlayMirrorDialogActivity accepted = startedDialog(PullPlayMirrorDialogActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(1, frame(ReceiverStandIn.PULL_PLAY_REPLY).buffer().getInt());
        assertTrue(accepted.isFinishing());
        assertEquals(MirrorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        receiver.requestPullPlay();
        startedDialog(PullPlayMirrorDialogActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals(2, frame(ReceiverStandIn.PULL_PLAY_REPLY).buffer().getInt());

        receiver.requestPullPlay();
        PullPlayMirrorDialogActivity waiting = startedDialog(PullPlayMirrorDialogActivity.class);
        HandlerManager.getInstance().sendEmptyMessage(4257);
        DartSide.idle();
        assertTrue(waiting.isFinishing());

        receiver.requestGiveupHost(10, 20, 1, 2);
        GiveupHostPermissionDialogActivity giveup = startedDialog(GiveupHostPermissionDialogActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Frame lock = frame(ReceiverStandIn.LOCK_HOST);
        assertEquals(3, lock.data[0]);
        assertEquals(Arrays.asList(10, 20, 1, 2, 0, 0), Arrays.asList(lock.buffer().getInt(1), lock.buffer().getInt(5),
                lock.buffer().getInt(9), lock.buffer().getInt(13), lock.buffer().getInt(17), lock.buffer().getInt(21)));
        assertTrue(giveup.isFinishing());
    }

    /** Waits for the SDK to start the activity, then builds it from that intent. */
    private <T extends android.app.Activity> T startedDialog(Class<T> type) {
        Intent[] started = new Intent[1];
        assertTrue(DartSide.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, WAIT_MS));
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        return controller.get();
    }
}
