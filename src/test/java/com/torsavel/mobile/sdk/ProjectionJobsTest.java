/*
 * Drives the SDK's jobs through TFFMobileApi against a ReceiverStandIn on 127.0.0.1. startSdk
 * initialises the API, points discovery at loopback, creates the UdpService from the intent the
 * SDK started, and registers a main-looper handler that copies every message into messages. take
 * removes the oldest message with a given what, and frame waits for a command the receiver
 * recorded. Most tests call connected first, then make an API call and check both sides: the
 * message the SDK raises and the frame the receiver got. The last server-screen tests skip the
 * receiver and serve picture packets from a ServerSocket of their own.
 */
package com.torsavel.mobile.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.PicDataInfo;
import com.torsavel.mobile.common.CmdInfoPool;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.component.net.ClientCmdTcpThreadMgr;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.net.WebServerManager;
import com.torsavel.mobile.component.mark.Paintview;
import com.torsavel.mobile.component.photo.TouchRemoteImageView;
import com.torsavel.mobile.component.play.ScreenRecordService;
import com.torsavel.mobile.component.play.ServerScreenController;
import com.torsavel.mobile.file.FileCommandProc;
import com.torsavel.mobile.component.view.MousePadView;
import com.torsavel.mobile.component.view.TouchPadView;
import com.torsavel.mobile.receiverstub.ReceiverStandIn;
import com.torsavel.mobile.receiverstub.ReceiverStandIn.Frame;
import com.torsavel.mobile.transfer.FileCallback;
import com.torsavel.mobile.transfer.FileListParser;
import com.torsavel.mobile.transfer.TransferListener;
import com.torsavel.mobile.transfer.TransferManager;
import com.torsavel.mobile.transfer.model.FileTransferInfo;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.ui.activity.MirrorActivity;
import com.torsavel.mobile.ui.dialog.GiveupHostPermissionDialogActivity;
import com.torsavel.mobile.ui.dialog.PullPlayMirrorDialogActivity;
import com.torsavel.mobile.utils.HardVideoPlay;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import nova.priv.hand.easypluto.example.DartSide;
import nova.priv.hand.easypluto.example.SleepingSystemClock;

/** The SDK's jobs through TFFMobileApi against the receiver stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingSystemClock.class)
public class ProjectionJobsTest {
    /**
     * Upper bound for every wait on messages, frames and conditions.
     */
    private static final long WAIT_MS = 15000;

    /**
     * The API is a process-wide instance, so stopSdk stops its service after each test to keep
     * state from leaking into the next one.
     */
    private final TFFMobileApi api = TFFMobileApi.getInstance();
    /**
     * take iterates and removes while handleMessage may add. The copy-on-write iterator works on a
     * snapshot, so removing inside the loop cannot throw ConcurrentModificationException.
     */
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once it has been dispatched, so a copy is kept
            // instead.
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
        // Robolectric only records the services that are started, so the test builds and creates
        // UdpService itself from the recorded intent.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UdpService.class, service).create();
        HandlerManager.getInstance().addHandler(ProjectionJobsTest.class.hashCode(), handler);
    }

    @After
    public void stopSdk() {
        api.stopTffMobileService(app);
        HandlerManager.getInstance().removeHandler(handler);
        // The receiver is null in tests that never start one.
        if (receiver != null) {
            receiver.close();
        }
    }

    private static void later() {
        SleepingSystemClock.later();
    }

    /** Takes the oldest message with this what, waiting for it. */
    private Message take(int what) {
        // A one-element array lets the lambda hand back the message it found.
        Message[] found = new Message[1];
        DartSide.waitFor(() -> {
            for (Message m : messages) {
                if (m.what == what) {
                    // Removing the message means a later take for the same what needs a fresh
                    // message. Because messages holds arrival order, the first match is the
                    // oldest.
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
        // receiver.take returns null once the wait runs out, and the assertion turns that into a
        // failure that names the command.
        Frame f = receiver.take(id, WAIT_MS);
        assertNotNull("the receiver got no command " + id, f);
        return f;
    }

    private void scan() {
        later();
        api.scanDevices();
    }

    private void connectTo(String pincode) throws Exception {
        // With a null pincode, connected gets 4239 right after connect. With a code, the pincode
        // test first gets 4252.
        receiver = new ReceiverStandIn("Hall", 1920, 1080, pincode).start();
        scan();
        take(4208);
        later();
        // Connects to the first device the scan found, which is the one receiver started here.
        api.connect(api.getDevices().iterator().next());
    }

    private void connected() throws Exception {
        connectTo(null);
        take(4239);
    }

    @Test
    public void discoverReceivers() throws Exception {
        // With no receiver running, the scan ends with 4236 and finds no devices.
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
        // A wrong pincode yields 4240 with arg1 2, and the right one then yields 4239.
        assertEquals(2, take(4240).arg1);
        api.checkPincode2ConnectCmd("127.0.0.1", "4821");
        take(4239);
        assertTrue(receiver.accepted());
        int[] wh = new int[2];
        // Returns 0 and fills the size the receiver was started with, 1920x1080.
        assertEquals(0, api.getReceiverScreenWH(wh));
        assertArrayEquals(new int[]{1920, 1080}, wh);

        api.disconnect();
        assertTrue(DartSide.waitFor(() -> !receiver.connected(), WAIT_MS));
        frame(ReceiverStandIn.DISCONNECT);
        assertEquals("", GlobalData.CURRENT_SELECTED_IP);

        api.searchAndConnect("4821");
        take(4239);
        assertEquals("127.0.0.1", GlobalData.CURRENT_SELECTED_IP);

        // With the receiver closed, searchAndConnect yields 4240 with arg1 1, unlike the 2 given
        // for a wrong pincode.
        receiver.close();
        api.searchAndConnect("127.0.0.1");
        assertEquals(1, take(4240).arg1);
    }

    @Test
    public void castMediaDocumentAndPhoto() throws Exception {
        connected();
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        // The receiver fetches the file's bytes, which fetched() records in order. The mirror
        // status reads 2 while media plays and 0 after stopMedia.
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
        // seekMediaVol(30) reports 30. setMediaVol(1) then reports 31, so each call reports the
        // volume that results, and getMediaVol repeats 31.
        api.setMediaVol(1);
        assertEquals(31, take(4263).arg1);
        api.getMediaVol();
        assertEquals(31, take(4263).arg1);
        api.sendImageRotate(90);
        assertEquals(90, frame(ReceiverStandIn.IMAGE_ROTATE).buffer().getInt());
        api.stopMedia();
        take(4298);
        assertEquals(0, api.getMirrorStatus());
        // The web server's port reads 0 once the media stops.
        assertEquals(0, WebServerManager.getInstance().getServerPort());

        File photo = File.createTempFile("shot", ".jpg");
        Files.write(photo.toPath(), "pixels".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, api.startMedia(3, photo.getPath()));
        take(4297);
        api.scalePhoto(2f, 0.25f, 0.75f);
        // The scale and the two coordinates come back in message 4108 as a Float array in call
        // order.
        assertArrayEquals(new Float[]{2f, 0.25f, 0.75f}, (Float[]) take(4108).obj);
        // The second argument decides the reply: 0 gives 4250 and 1 gives 4249.
        api.sendSinglePhoto(photo.getPath(), 0);
        take(4250);
        api.sendSinglePhoto(photo.getPath(), 1);
        take(4249);

        File doc = File.createTempFile("slides", ".pdf");
        Files.write(doc.toPath(), "pages".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, api.startDocument(doc.getPath(), 5, 1700000000L));
        take(4215);
        // Four fetches are expected in call order: the video, the photo's body twice, and the
        // document.
        assertEquals(Arrays.asList("frames", "pixels", "pixels", "pages"), texts(receiver.fetched()));
        // A path to a file that does not exist makes startMedia return 2.
        assertEquals(2, api.startMedia(1, doc.getPath() + ".missing"));
    }

    /**
     * Turns fetched bodies into UTF-8 strings so a whole list can be compared at once.
     */
    public static List<String> texts(List<byte[]> bodies) {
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
        // The data sent when remote control starts carries a max_vol_value of 100.
        assertEquals(100, ready.getData().getInt("max_vol_value"));
        api.sendRemoteCmd(14);
        assertEquals(14, frame(ReceiverStandIn.REMOTE_CMD).buffer().getInt());
        api.sendInputContent("hello");
        assertEquals("hello", frame(ReceiverStandIn.INPUT).text(0));

        long t = SystemClock.uptimeMillis();
        // A touch at (540,270) on a 1080x540 pad becomes a 72-byte packet with a first byte of 2.
        // Its little-endian x in bytes 3–4 is 540/1080 × 1920 = 960, scaled to the receiver's
        // width.
        api.procTouchPadEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 270, 0), 1080, 540);
        byte[] packet = frame(ReceiverStandIn.RAW).data;
        assertEquals(72, packet.length);
        assertEquals(2, packet[0]);
        assertEquals(960, (packet[3] & 0xFF) | (packet[4] & 0xFF) << 8);

        // The mouse pad sends raw view coordinates, with the float x at offset 0 and the action as
        // an int at offset 8.
        MousePadView mousePad = new MousePadView(app);
        mousePad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 34, 0));
        Frame mouse = frame(ReceiverStandIn.MOUSE_TOUCH);
        assertEquals(12f, mouse.buffer().getFloat(0), 0f);
        assertEquals(MotionEvent.ACTION_DOWN, mouse.buffer().getInt(8));

        TouchPadView touchPad = new TouchPadView(app);
        // The touch pad scales by its own size, so it is laid out first. The centre touch at 360
        // of 720 maps to 1920/2 = 960 and goes out on the receiver's UDP port.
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
        // Packages on the passed list are left out of the list that message 4260 reports.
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
        // Bytes 1–3 of a PNG spell PNG. Its width sits as a big-endian int at offset 16, after the
        // 8-byte signature and the IHDR length and type.
        assertEquals("PNG", new String(picture[0], 1, 3, StandardCharsets.US_ASCII));
        assertEquals(1920, java.nio.ByteBuffer.wrap(picture[0], 16, 4).getInt());
        api.stopSnapshot();
        // The snapshot server's port reads 0 after stopSnapshot.
        assertEquals(0, WebServerManager.getInstance().getSnapServerPort());
    }

    @Test
    public void statusRelays() throws Exception {
        connected();
        // The one camera call produces two frames: a microphone status of 1 and a camera status of
        // 13.
        api.sendCameraStatusChange(13);
        assertEquals(1, frame(ReceiverStandIn.MICROPHONE_STATUS).buffer().getInt());
        assertEquals(13, frame(ReceiverStandIn.CAMERA_STATUS).buffer().getInt());
        api.sendSmallBallUiEvent((byte) 1, 2, 3, 4, 5, 6, 7);
        // The frame holds the byte 1 and then six ints from 2 to 7, so the last int starts at 1 +
        // 5 × 4 = 21.
        Frame ball = frame(ReceiverStandIn.SMALLBALL_UI);
        assertEquals(1, ball.data[0]);
        assertEquals(7, ball.buffer().getInt(21));
        // checkMirrorAuth returns 1 and sends an AUTH frame holding the byte 8 and then the int 1.
        assertEquals(1, GlobalData.checkMirrorAuth(1));
        Frame auth = frame(ReceiverStandIn.AUTH);
        assertEquals(8, auth.data[0]);
        assertEquals(1, auth.buffer().getInt(1));
    }

    @Test
    public void dialogsTheReceiverOpens() throws Exception {
        connected();
        // The receiver's request makes the SDK start the dialog activity. OK replies 1, finishes
        // the dialog and starts MirrorActivity.
        receiver.requestPullPlay();
        PullPlayMirrorDialogActivity accepted = startedDialog(PullPlayMirrorDialogActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(1, frame(ReceiverStandIn.PULL_PLAY_REPLY).buffer().getInt());
        assertTrue(accepted.isFinishing());
        assertEquals(MirrorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        receiver.requestPullPlay();
        startedDialog(PullPlayMirrorDialogActivity.class);
        // Cancel replies 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals(2, frame(ReceiverStandIn.PULL_PLAY_REPLY).buffer().getInt());

        receiver.requestPullPlay();
        PullPlayMirrorDialogActivity waiting = startedDialog(PullPlayMirrorDialogActivity.class);
        // Message 4257 sent through HandlerManager closes a dialog that is still waiting, with no
        // button pressed.
        HandlerManager.getInstance().sendEmptyMessage(4257);
        DartSide.idle();
        assertTrue(waiting.isFinishing());

        receiver.requestGiveupHost(10, 20, 1, 2);
        GiveupHostPermissionDialogActivity giveup = startedDialog(GiveupHostPermissionDialogActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Frame lock = frame(ReceiverStandIn.LOCK_HOST);
        // The reply starts with the byte 3, followed by the four ints from the request and then
        // two zero ints, at offsets 1, 5, 9, 13, 17 and 21.
        assertEquals(3, lock.data[0]);
        assertEquals(Arrays.asList(10, 20, 1, 2, 0, 0), Arrays.asList(lock.buffer().getInt(1), lock.buffer().getInt(5),
                lock.buffer().getInt(9), lock.buffer().getInt(13), lock.buffer().getInt(17), lock.buffer().getInt(21)));
        assertTrue(giveup.isFinishing());
    }

    @Test
    public void fileTransferTheReceiverStarts() throws Exception {
        connected();
        // 3 × 1009 + 100 = 3127 bytes of data seeded with 7, so every run sends the same content.
        byte[] bytes = new byte[3 * 1009 + 100];
        new Random(7).nextBytes(bytes);
        File whole = File.createTempFile("whole", ".bin");
        File stopped = File.createTempFile("stopped", ".bin");
        Files.write(whole.toPath(), bytes);
        Files.write(stopped.toPath(), bytes);
        File folder = Files.createTempDirectory("received").toFile();
        receiver.offerFiles(folder, whole, stopped);

        // Ids follow the order the files were offered: 1 is whole and 2 is stopped. Each request
        // returns 1 on success.
        assertEquals(1, receiver.requestFile(1, WAIT_MS));
        File got = new File(folder, whole.getName());
        assertTrue(DartSide.waitFor(() -> got.length() == bytes.length, WAIT_MS));
        assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));

        // After the stop, the partial file must hold exactly 2 × 1009 = 2018 bytes.
        receiver.stopAfter(2, 2);
        assertEquals(1, receiver.requestFile(2, WAIT_MS));
        File part = new File(folder, stopped.getName());
        assertTrue(DartSide.waitFor(() -> part.length() == 2 * 1009, WAIT_MS));
        // An id that was never offered returns 103, and the partial file stays at 2018 bytes
        // afterwards.
        assertEquals(103, receiver.requestFile(99, WAIT_MS));
        assertEquals(2 * 1009, part.length());
    }

    /** Waits for the SDK to start the activity, then builds it from that intent. */
    private <T extends android.app.Activity> T startedDialog(Class<T> type) {
        Intent[] started = new Intent[1];
        // Robolectric only records started activities, so this waits for the intent and then
        // builds the activity from it.
        assertTrue(DartSide.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, WAIT_MS));
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        return controller.get();
    }

    /** The screen-capture consent as the system hands it back: it carries the projection's token. */
    private static Intent consent() {
        Bundle extras = new Bundle();
        // Any Binder will do as the projection token under the key the system uses.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        return new Intent().putExtras(extras);
    }

    /** Runs the ScreenRecordService the SDK started, as the system would. */
    private ScreenRecordService startedRecordService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers one start command (flags 0, start id 1) with the
        // recorded intent.
        return Robolectric.buildService(ScreenRecordService.class, started).create().startCommand(0, 1).get();
    }

    /** The size of the mirror's virtual display, or null while there is none. */
    private Point captureSize() {
        // The mirror's capture shows up as a display named VideoRecordThread. It is missing before
        // the mirror starts and after it stops.
        for (Display display : ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
            if (display.getName().equals("VideoRecordThread")) {
                Point size = new Point();
                display.getRealSize(size);
                return size;
            }
        }
        return null;
    }

    private boolean capturesAtRecordSize() {
        return new Point(GlobalData.RECORD_WIDTH, GlobalData.RECORD_HEIGHT).equals(captureSize());
    }

    /** Encoded frames need the system's screen composer, which Robolectric lacks: the capture runs up to the encoder. */
    @Test
    public void mirrorThePhone() throws Exception {
        connected();
        // The consent must be set before startMirror so the record service can get its projection.
        api.setProjectionResultData(consent());
        ScreenRecordService recorder = startedRecordService();
        later();
        api.startMirror();
        // The MIRROR_PLAY frame carries the width and then the height, which must match the
        // virtual display. In portrait the height is the larger of the two.
        ByteBuffer size = frame(ReceiverStandIn.MIRROR_PLAY).buffer();
        take(4205);
        assertTrue(DartSide.waitFor(() -> receiver.mirrorStreamOpen() && capturesAtRecordSize(), WAIT_MS));
        assertEquals(captureSize(), new Point(size.getInt(), size.getInt()));
        assertTrue(GlobalData.RECORD_HEIGHT > GlobalData.RECORD_WIDTH);
        assertEquals(1, api.getMirrorStatus());

        // Turning the device to landscape must swap the record size and resize the display to
        // match.
        RuntimeEnvironment.setQualifiers("+land");
        recorder.onConfigurationChanged(app.getResources().getConfiguration());
        assertTrue(DartSide.waitFor(() -> GlobalData.RECORD_WIDTH > GlobalData.RECORD_HEIGHT && capturesAtRecordSize(), WAIT_MS));

        api.stopMirror();
        take(4206);
        // After stopMirror, the receiver's stream closes, the virtual display goes away and the
        // status returns to 0.
        assertTrue(DartSide.waitFor(() -> !receiver.mirrorStreamOpen() && captureSize() == null, WAIT_MS));
        assertEquals(0, api.getMirrorStatus());

        ShadowSettings.setCanDrawOverlays(true);
        // With the overlay permission already granted, MirrorActivity asks for capture at once
        // with request code 129. A granted result finishes it and resumes the mirror with no
        // startMirror call.
        MirrorActivity mirror = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(mirror).getNextStartedActivityForResult();
        assertEquals(129, request.requestCode);
        shadowOf(mirror).receiveResult(request.intent, Activity.RESULT_OK, consent());
        assertTrue(mirror.isFinishing());
        startedRecordService();
        take(4205);
        assertTrue(DartSide.waitFor(() -> receiver.mirrorStreamOpen() && capturesAtRecordSize(), WAIT_MS));
        api.stopMirror();
        take(4206);
    }

    private LinearLayout container() {
        // The container is set as the content of a set-up activity, so the views added to it are
        // attached to a window.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(host);
        host.setContentView(container);
        return container;
    }

    /** The picture shown is the receiver's last one: its size and colour (JPEG keeps it within a few steps). */
    private static boolean showsLastPicture(TouchRemoteImageView image) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // JPEG shifts colours slightly, so only red and blue are compared, each within 8 steps of
        // the receiver's last picture.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        int expected = ReceiverStandIn.pictureColor(ReceiverStandIn.PICTURES - 1);
        return shown.getWidth() == 1920 && shown.getHeight() == 1080
                && Math.abs(Color.red(pixel) - Color.red(expected)) < 8 && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 8;
    }

    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    private void remoteCmd(int... values) throws InterruptedException {
        ByteBuffer cmd = frame(ReceiverStandIn.REMOTE_CMD).buffer();
        // The three ints are compared as strings, so a failure shows both commands in full.
        assertEquals(Arrays.toString(values), Arrays.toString(new int[]{cmd.getInt(), cmd.getInt(), cmd.getInt()}));
    }

    @Test
    public void showAndControlTheReceiverScreen() throws Exception {
        connected();
        LinearLayout container = container();
        assertEquals(0, api.startServerScreenPlay(container));
        take(4214);
        TouchRemoteImageView image = container.findViewById(R.id.image_server_screen);
        assertTrue(DartSide.waitFor(() -> showsLastPicture(image), WAIT_MS));
        assertEquals(View.VISIBLE, image.getVisibility());

        Paintview paint = container.findViewById(R.id.my_paint_view);
        paint.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        byte[] packet = frame(ReceiverStandIn.SERVER_SCREEN_TOUCH).data;
        // The first touch on the paint view goes out as a 72-byte packet with byte 0 set to 2,
        // byte 61 to 1 and byte 62 to 0.
        assertEquals(Arrays.asList(72, 2, 1, 0), Arrays.asList(packet.length, (int) packet[0], (int) packet[61], (int) packet[62]));

        assertEquals(0, api.setServerScreenPlayMode(1));
        // Mode 1 sends the command 4, 3 with red. Setting the pen to green at width 6 sends 6, 6
        // with green.
        remoteCmd(4, 3, 0xFFFF0000);
        assertEquals(0, api.setServerScreenPlayMarkingPen(0xFF00FF00, 6));
        remoteCmd(6, 6, 0xFF00FF00);
        paint.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 40));
        paint.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 40));
        paint.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120, 40));
        // The down and move frames are skipped. The up frame then carries byte 62 set to 1, the
        // action at 63, the colour at 67 and the width at 71, which fills the 72 bytes.
        frame(ReceiverStandIn.SERVER_SCREEN_TOUCH);
        frame(ReceiverStandIn.SERVER_SCREEN_TOUCH);
        ByteBuffer up = frame(ReceiverStandIn.SERVER_SCREEN_TOUCH).buffer();
        assertEquals(Arrays.asList(1, MotionEvent.ACTION_UP, 0xFF00FF00, 6),
                Arrays.asList((int) up.get(62), up.getInt(63), up.getInt(67), (int) up.get(71)));
        assertTrue(api.hasPaintLine());
        Bitmap marks = Bitmap.createBitmap(paint.getWidth(), paint.getHeight(), Bitmap.Config.ARGB_8888);
        paint.draw(new Canvas(marks));
        // The marks stay on the local paint view as well, in the pen's colour, along the stroke at
        // y=40.
        assertEquals(0xFF00FF00, marks.getPixel(80, 40));

        // Modes 4 and 5 send 1 and 2 with the current pen. A click at (0,0) sends 7, 0, 0.
        assertEquals(0, api.setServerScreenPlayMode(4));
        remoteCmd(1, 6, 0xFF00FF00);
        assertEquals(0, api.setServerScreenPlayMode(5));
        remoteCmd(2, 6, 0xFF00FF00);
        assertEquals(0, api.procClickEvent(0, 0));
        remoteCmd(7, 0, 0);

        // Setting the last receive time back more than 10 s makes the player raise 4303.
        ClientApplication.getInstance().udpService.getScreenPlayer().lastRecvTime = System.currentTimeMillis() - 10001;
        take(4303);

        assertEquals(0, api.stopServerScreenPlay());
        take(4224);
        // After a stop, the receiver's screen stream must close before the second start below uses
        // a fresh container.
        assertTrue(DartSide.waitFor(() -> !receiver.screenStreamOpen(), WAIT_MS));

        LinearLayout again = container();
        assertEquals(0, api.startServerScreenPlay(again));
        take(4214);
        assertTrue(DartSide.waitFor(() -> showsLastPicture(again.findViewById(R.id.image_server_screen)), WAIT_MS));
        assertEquals(0, api.stopServerScreenPlay());
        take(4224);
    }

    /** What the receiver sends reaches the transfer's listeners and callbacks; a header carries its data's length. */
    @Test
    public void fileTransferTellsItsListenersAndCallbacks() throws Exception {
        connected();
        List<Object> told = new CopyOnWriteArrayList<>();
        // The receive side's listener collects the entries of the file lists, and the send side's
        // callback records each stop by its file id.
        TransferManager.getInstance().getReceiveProcessor().setListener(new TransferListener() {
            public void onFileList(FileListParser list) { told.addAll(list.getFileList()); }
            public void onFileInfo(FileTransferInfo info) { }
            public void onResult(FileTransferInfo info, int response) { }
        });
        TransferManager.getInstance().getSendProcessor().setListener(new FileCallback() {
            public void onStop(FileTransferInfo info) { told.add("stop " + info.fileId); }
            public void onStopResult(FileTransferInfo info, int response) { }
            public void onStopStatus(FileTransferInfo info, int progress, int speed) { }
        });
        receiver.offerFiles(Files.createTempDirectory("received").toFile(), File.createTempFile("told", ".bin"));
        assertTrue(DartSide.waitFor(() -> told.size() == 1, WAIT_MS));
        // A result of 1 for the listed file makes the send side call onStop for id 1.
        TransferManager.getInstance().getSendProcessor().processResult((FileTransferInfo) told.get(0), 1);
        assertTrue(DartSide.waitFor(() -> told.contains("stop 1"), WAIT_MS));

        FileCommandProc.sendStop("127.0.0.1", 1, 1, WAIT_MS, (result, content) -> told.add("stop reply " + result));
        FileCommandProc.sendNameRequest("127.0.0.1", 1, "told", WAIT_MS, (result, content) -> told.add("name reply " + result));
        assertTrue(DartSide.waitFor(() -> told.contains("stop reply 1") && told.contains("name reply 1"), WAIT_MS));
        // The name request frame is 2 + 32 = 34 bytes long, whatever the length of the name.
        assertEquals(2 + 32, frame(ReceiverStandIn.FILE_NAME).data.length);
    }

    @Test
    public void lostCommandLinkIsNoLongerConnected() throws Exception {
        connected();
        assertEquals(1, ClientCmdTcpThreadMgr.isConnected());
        // Closing the receiver drops the command link, and isConnected turns from 1 to 0.
        receiver.close();
        assertTrue(DartSide.waitFor(() -> ClientCmdTcpThreadMgr.isConnected() == 0, WAIT_MS));
    }

    /** Back from the overlay settings with the permission given, MirrorActivity asks for the capture and takes its result. */
    @Test
    public void mirrorActivityAsksForCaptureAfterOverlaySettings() {
        // With no overlay permission, MirrorActivity first opens the settings with request code
        // 1001.
        ShadowSettings.setCanDrawOverlays(false);
        MirrorActivity mirror = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(mirror).getNextStartedActivityForResult();
        assertEquals(1001, settings.requestCode);
        // The permission is granted before the result comes back. The settings screen returns
        // RESULT_CANCELED, so the activity must check the permission again instead of trusting the
        // result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(mirror).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        DartSide.idle();
        assertFalse(mirror.isFinishing());
        ShadowActivity.IntentForResult capture = shadowOf(mirror).getNextStartedActivityForResult();
        assertEquals(129, capture.requestCode);
        shadowOf(mirror).receiveResult(capture.intent, Activity.RESULT_OK, consent());
        assertTrue(mirror.isFinishing());
        startedRecordService();
    }

    /** The server screen's view in a shown container, as startServerScreenPlay adds it, with a controller of its own. */
    private static ServerScreenController screenIn(LinearLayout container) {
        // The view is inflated without attaching and then added, which mirrors how
        // startServerScreenPlay places it.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.subview_server_screen, container, false);
        container.addView(view);
        ServerScreenController screen = new ServerScreenController();
        screen.initViews(view);
        return screen;
    }

    /** Pictures from a stream this test serves in the receiver's place. */
    private static ServerScreenController pictureScreen(ServerSocket server, LinearLayout container) {
        ServerScreenController screen = screenIn(container);
        // Clearing screen_pic_bmp means decoded only sees pictures from this stream. The global
        // running flag is set because nothing else sets it on this path.
        screen.setDataFormat(0);
        GlobalData.tag_screencontrol_running = 1;
        GlobalData.screen_pic_bmp = null;
        // openSocket2 connects before the test calls accept, and the backlog of 1 holds that
        // connection until then.
        assertEquals(0, screen.openSocket2("127.0.0.1", server.getLocalPort(), 0));
        screen.startThreads();
        return screen;
    }

    /** One picture packet: the 14-byte header and a PNG this wide. */
    private static byte[] picture(int width) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8-pixel-high PNG whose width tells the pictures apart once decoded.
        Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return packet(png.toByteArray());
    }

    private static byte[] packet(byte[] data) {
        // 14-byte little-endian header: six bytes ending in 1, the data length as an int, and a
        // zero int. A 3-byte body therefore makes a 17-byte packet whose length field is 3.
        return ByteBuffer.allocate(14 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{0, 0, 0, 0, 0, 1}).putInt(data.length).putInt(0).put(data).array();
    }

    /** Waits up to 5 s without running the main looper. */
    private static boolean settles(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms on the test thread, so only the controller's own threads make
        // progress.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    private static boolean decoded(int width) {
        Bitmap last = GlobalData.screen_pic_bmp;
        return last != null && last.getWidth() == width;
    }

    /** A picture that fails to decode after one that did: the decoded one shows. Then the stream ends: one 4235. */
    @Test
    public void serverScreenShowsTheDecodedPictureAndReportsTheStreamEndOnce() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            LinearLayout container = container();
            ServerScreenController screen = pictureScreen(server, container);
            TouchRemoteImageView image = container.findViewById(R.id.image_server_screen);
            try {
                Socket peer = server.accept();
                peer.getOutputStream().write(picture(20));
                assertTrue(settles(() -> decoded(20)));
                // A 3-byte body cannot decode, so the last decoded bitmap is cleared. The image
                // must still show the 20-wide picture afterwards.
                peer.getOutputStream().write(packet(new byte[]{1, 2, 3}));
                assertTrue(settles(() -> GlobalData.screen_pic_bmp == null));
                DartSide.idle();
                assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

                peer.close();
                // After the peer closes, the controller gets a second to notice before it is
                // stopped. Exactly one 4235 may result, so the messages are counted rather than
                // taken.
                Thread.sleep(1000);
                screen.stopThread2();
                DartSide.idle();
                assertEquals(1, messages.stream().filter(m -> m.what == 4235).count());
            } finally {
                // On success stopThread2 runs twice, so a second call must do no harm.
                screen.stopThread2();
            }
        }
    }

    /** The decoder lags: no picture object is free when a header comes. That picture waits for one, and the next still shows. */
    @Test
    public void serverScreenWaitsForAFreeObjectAndStaysInStep() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerScreenController screen = pictureScreen(server, container());
            List<PicDataInfo> held = new ArrayList<>();
            try (Socket peer = server.accept()) {
                // Drains the pool until allocate returns null, so no PicDataInfo is free when the
                // first header arrives.
                for (PicDataInfo p; (p = CmdInfoPool.allocatePicDataInfo()) != null; ) {
                    held.add(p);
                }
                peer.getOutputStream().write(picture(20));
                Thread.sleep(500);
                // Once the objects are freed, the held picture can go through. The 30-wide picture
                // must then decode, which shows the stream did not lose its place.
                held.forEach(CmdInfoPool::freePicDataInfo);
                held.clear();
                peer.getOutputStream().write(picture(30));
                assertTrue(settles(() -> decoded(30)));
            } finally {
                // held is emptied after the first release, so an object is never freed twice.
                held.forEach(CmdInfoPool::freePicDataInfo);
                screen.stopThread2();
            }
        }
    }

    /** The surface made again (back from the background) releases the decoder lock once, without a throw. */
    @Test
    public void serverScreenSurfaceCreatedAgain() {
        // Robolectric makes no surface, so earlier server screens in this run left the lock held.
        while (HardVideoPlay.codecLock.isWriteLockedByCurrentThread()) {
            // Each unlock drops one hold, so the loop ends only when this thread holds none.
            HardVideoPlay.codecLock.writeLock().unlock();
        }
        LinearLayout container = container();
        screenIn(container);
        SurfaceView surface = container.findViewById(R.id.surface_server_screen);
        // Every callback on the fake holder gets surfaceCreated twice in a row. Afterwards no
        // write lock may remain.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceCreated(surface.getHolder());
        }
        assertFalse(HardVideoPlay.codecLock.isWriteLocked());
    }
}
