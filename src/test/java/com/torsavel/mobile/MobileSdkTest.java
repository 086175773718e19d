/*
 * Exercises parts of the projection SDK directly under Robolectric, without the method channel:
 * TFFMobileApi's start, name and resolution, PincodeIpUtil's code-to-address mapping, NfcUtils
 * writing and reading an NDEF tag through a proxied INfcTag service, several custom views driven
 * by measure passes and touch events, CommonDialog, the What constants, SpsParser,
 * SpeedController's private adjustBitrate reached by reflection, HardVideoPlay feeding a
 * ShadowMediaCodec decoder, and ClientApplication's record size. The tests share no fields. The
 * HardVideoPlay and record-size tests put back the static GlobalData values they change.
 */
package com.torsavel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsavel.mobile.component.view.AutoScrollGridView;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.view.AutoSplitTextView;
import com.torsavel.mobile.component.view.FadingTextView;
import com.torsavel.mobile.component.view.ShSwitchView;
import com.torsavel.mobile.component.view.SquareLayout;
import com.torsavel.mobile.component.view.dialog.CommonDialog;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.nfc.NfcCallBack;
import com.torsavel.mobile.nfc.NfcUtils;
import com.torsavel.mobile.sdk.TFFLiveDataBus;
import com.torsavel.mobile.sdk.TFFMobileApi;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.utils.InputMethodUtils;
import com.torsavel.mobile.utils.PincodeIpUtil;
import com.torsavel.mobile.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nova.priv.hand.easypluto.MainActivity;

/** The projection SDK's local jobs, each as the app runs it. */
@RunWith(RobolectricTestRunner.class)
public class MobileSdkTest {

    @Test
    public void sdkStartsKeepsNameAndResolutionAndPublishesTheChange() {
        Context app = RuntimeEnvironment.getApplication();
        TFFMobileApi api = TFFMobileApi.getInstance();
        // init answers 0, sets a record size whose width is at least its height, stores the two
        // switch preferences and creates the log file in the app's files directory.
        assertEquals(0, api.init(app));
        assertTrue(GlobalData.RECORD_WIDTH >= GlobalData.RECORD_HEIGHT && GlobalData.RECORD_HEIGHT > 0);
        assertEquals(1, SpUtils.getIntParam("spkey_hd_switch"));
        assertEquals(2, SpUtils.getIntParam("spkey_screenon_switch"));
        assertTrue(new File(app.getFilesDir(), "transcreenmobile.log").exists());

        // Names are cut to 16 characters, so "Meeting room phone 2" becomes "Meeting room pho"; an
        // empty name is ignored and the previous one kept.
        api.setMobileDevName("Meeting room phone 2");
        assertEquals("Meeting room pho", api.getMobileDevName());
        api.setMobileDevName("");
        assertEquals("Meeting room pho", api.getMobileDevName());

        List<Integer> published = new ArrayList<>();
        // observeForever needs no lifecycle owner; the list gets each published value, and
        // setResolution(2) publishes exactly one 2.
        TFFLiveDataBus.getInstance().with("resolution_change", Integer.class).observeForever(published::add);
        api.setResolution(2);
        assertEquals(2, api.getResolution());
        assertEquals(Arrays.asList(2), published);
    }

    @Test
    public void pincodeBecomesTheReceiversAddress() {
        // Dotted addresses pass through unchanged; the six-character codes take their leading
        // octets from this device's own address, the eight-character code gives all four, and the
        // two digit strings below give an empty string.
        String[] own = InputMethodUtils.getIpAddress(false).split("\\.");
        assertEquals("10.1.2.3", PincodeIpUtil.parsePincodeStr("10.1.2.3"));
        assertEquals(own[0] + "." + own[1] + ".10.8", PincodeIpUtil.parsePincodeStr("189132"));
        assertEquals(own[0] + ".168.1.20", PincodeIpUtil.parsePincodeStr("A06BGJ"));
        assertEquals("10.20.30.40", PincodeIpUtil.parsePincodeStr("KE2SXELL"));
        assertEquals("", PincodeIpUtil.parsePincodeStr("12345"));
        assertEquals("", PincodeIpUtil.parsePincodeStr("12345678"));
        // main with no arguments must run without throwing.
        PincodeIpUtil.main(new String[0]);
    }

    /** A tag whose NDEF service keeps what is written (the receiver's side of the NFC stack). */
    private static Tag ndefTag(NdefMessage[] written) {
        // The handler records ndefWrite's second argument and answers true for boolean methods, 0
        // for int methods and null otherwise, so every call on the tag succeeds.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("ndefWrite")) written[0] = (NdefMessage) args[1];
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        Bundle extras = new Bundle();
        // 1024 is the tag's maximum NDEF length, which leaves room for the three-record message.
        extras.putInt("ndefmaxlength", 1024);
        extras.putInt("ndefcardstate", 2);
        extras.putInt("ndeftype", 2);
        Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 1, 0L, service);
        // Robolectric's connect() (ShadowBasicTagTechnology) does not mark the tag's technology connected
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    @Test
    public void nfcTagIsWrittenAndReadBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NfcUtils nfc = new NfcUtils();
        nfc.init(activity, MainActivity.class, NfcUtils.FLAG_MUTABLE);
        NdefMessage[] written = new NdefMessage[1];
        Intent discovered = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ndefTag(written));
        // The write answers 0, and the proxy captures a message of three records.
        assertEquals(0, nfc.writeNfcTag(discovered, "Office", "secret1", "https://example.org/app"));
        assertEquals(3, written[0].getRecords().length);

        List<String> got = new ArrayList<>();
        nfc.setCallBack(new NfcCallBack() {
            public void NFCReadSuccess(String ssid, String pwd) { got.add(ssid + "/" + pwd); }
            public void NFCReadError(int errCode) { got.add("error " + errCode); }
        });
        // The full message reads back as ssid/pwd; a message holding only its third record gives
        // Err_Parameter, and an intent with no messages gives Err_Notag.
        nfc.readNfcTag(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, written));
        nfc.readNfcTag(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(written[0].getRecords()[2])}));
        nfc.readNfcTag(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED));
        assertEquals(Arrays.asList("Office/secret1", "error " + NfcUtils.Err_Parameter, "error " + NfcUtils.Err_Notag), got);
        // A null first field makes the write fail with Err_Parameter.
        assertEquals(NfcUtils.Err_Parameter, nfc.writeNfcTag(discovered, null, "x", "y"));
    }

    static MotionEvent touch(int action, float x, float y, long downTime, long time) {
        return MotionEvent.obtain(downTime, time, action, x, y, 0);
    }

    static void layout(View view, int width, int height) {
        // EXACTLY specs force the size regardless of content, and laying out at the origin puts
        // the touch coordinates below inside the view.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void sdkViewsWorkOnInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShSwitchView sw = new ShSwitchView(activity);
        layout(sw, 120, 60);
        List<Boolean> states = new ArrayList<>();
        sw.setOnSwitchStateChangeListener(states::add);
        long t = SystemClock.uptimeMillis();
        // A second tap a second later switches back; once disabled, the switch ignores taps, so
        // only two states are recorded.
        sw.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 30, t, t));
        sw.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 30, t, t + 50));
        sw.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 30, t + 1000, t + 1000));
        sw.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 30, t + 1000, t + 1050));
        sw.setEnabled(false);
        sw.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 30, t + 2000, t + 2000));
        sw.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 30, t + 2000, t + 2050));
        assertEquals(Arrays.asList(true, false), states);

        AutoSplitTextView split = new AutoSplitTextView(activity);
        String text = "projection receivers in the meeting room";
        split.setText(text);
        // Half the one-line text width forces at least one break; the asserts check that no
        // character is lost and that every line fits that width.
        int width = (int) split.getPaint().measureText(text) / 2;
        split.setLayoutParams(new android.view.ViewGroup.LayoutParams(width, 400));
        layout(split, width, 400);
        split.forceLayout();
        layout(split, width, 400);
        String shown = split.getText().toString();
        assertTrue(shown.contains("\n"));
        assertEquals(text, shown.replace("\n", ""));
        for (String line : shown.split("\n")) {
            assertTrue(split.getPaint().measureText(line) <= width);
        }

        SquareLayout square = new SquareLayout(activity);
        square.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        // The measured height follows the 300 width, not the 100 given for the height.
        assertEquals(300, square.getMeasuredHeight());

        AutoScrollGridView grid = new AutoScrollGridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10")) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setMinimumHeight(50);
                return v;
            }
        });
        // Ten items in two columns with a 50 minimum height make five rows, so a height of at
        // least 250 shows the grid grows past the AT_MOST 100 to fit all rows.
        grid.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        assertTrue(grid.getMeasuredHeight() >= 250);
    }

    @Test
    public void commonDialogButtonsCallTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = new CommonDialog(activity);
        List<String> clicks = new ArrayList<>();
        dialog.setMessage("Accept?");
        dialog.setOkText(R.string.accept_pull);
        dialog.setOkListener(v -> clicks.add(((TextView) v).getText().toString()));
        dialog.show();
        // The OK listener gets the clicked view, whose text is the accept string; that click
        // leaves the dialog showing, while the default Cancel button dismisses it.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(Arrays.asList("Accept"), clicks);
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.dialog_cancel)).getText().toString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fadingTextHandsOverItsTextAndQueuesTouches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FadingTextView fading = new FadingTextView(activity);
        activity.setContentView(fading);
        List<CharSequence> faded = new ArrayList<>();
        fading.setInterceptor(new FadingTextView.FadeStatusListener() {
            public boolean onKeyEvent(int keyCode, android.view.KeyEvent event) { return false; }
            public boolean onTextFaded(CharSequence text) { faded.add(text.toString()); return true; }
        });
        fading.setText("hello");
        // Within a second the text fades, the interceptor gets it and returns true, and the view
        // is left empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("hello"), faded);
        assertEquals("", fading.getText().toString());

        // The static queue is cleared first, so the poll below sees only this touch.
        UdpService.mouseTouchQueue.clear();
        long t = SystemClock.uptimeMillis();
        fading.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 6, t, t));
        assertEquals(MotionEvent.ACTION_DOWN, UdpService.mouseTouchQueue.poll().action);
    }

    @Test
    public void switchTellsChangesByCodeAndNarrowTextStillWraps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShSwitchView sw = new ShSwitchView(activity);
        List<Boolean> states = new ArrayList<>();
        sw.setOnSwitchStateChangeListener(states::add);
        // A change made from code also reaches the listener, once per change.
        sw.setOn(true);
        sw.setOn(false);
        assertEquals(Arrays.asList(true, false), states);

        // room for less than two characters: each takes a line of its own
        AutoSplitTextView split = new AutoSplitTextView(activity);
        split.setText("abc");
        split.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20);
        // 40 minus 30 px of padding leaves 10 px for 20 px text.
        split.setPadding(15, 0, 15, 0);
        split.setLayoutParams(new android.view.ViewGroup.LayoutParams(40, 200));
        // Layout runs on a daemon thread joined with a 10 s limit, so a wrapping loop that never
        // ended would fail the test instead of hanging it.
        Thread measure = new Thread(() -> {
            layout(split, 40, 200);
            split.forceLayout();
            layout(split, 40, 200);
        });
        measure.setDaemon(true);
        measure.start();
        measure.join(10000);
        assertFalse(measure.isAlive());
        assertEquals("a\nb\nc", split.getText().toString());
    }

    @Test
    public void messageCodesAreDistinct() throws Exception {
        java.util.Map<Integer, String> seen = new java.util.HashMap<>();
        for (java.lang.reflect.Field code : com.torsavel.mobile.common.What.class.getFields()) {
            if (!code.getName().startsWith("BASE")) {
                // HashMap.put returns the name already stored for a value, so a duplicate code
                // fails with the field's name as the message; fields starting with BASE are left
                // out.
                assertEquals(code.getName(), null, seen.put(code.getInt(null), code.getName()));
            }
        }
    }

    @Test
    public void spsGivesTheVideoSizeAndFrameRate() {
        assertSps("67420028f403c0113f2a", 1920, 1080, 0);       // baseline 1920x1088, bottom crop 4 (4:2:0)
        assertSps("674d0028f403c0227ed0", 1920, 1080, 0);       // interlaced: 34 field-pair rows, bottom crop 2
        assertSps("67640028ad8412484a49094921208412484a490949212924252484a490949212924252484a4909492129242524e805005b90",
                1280, 720, 0);                                    // high profile with two scaling lists
        assertSps("67f40028ace805005b90", 1280, 720, 0);         // High 4:4:4 Predictive (244)
        assertSps("674d0028f402802dd0800001f40000753002", 1280, 720, 30);   // 60000 / 1000, fixed_frame_rate_flag 0
        assertSps("674d0028f402802dd080000003008000001942", 1280, 720, 25); // 50 / 1 with an emulation prevention byte
    }

    private static void assertSps(String nal, int width, int height, int fps) {
        // Each NAL is given an Annex B start code in front and a further start-coded unit after
        // it.
        String hex = "00000001" + nal + "0000000168ce";
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Each pair of hex digits becomes one byte.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        int[] size = new int[2];
        int[] infos = new int[5];
        // parseSps answers 7, the H.264 NAL type of an SPS; size holds width then height, and
        // infos[4] holds the frame rate.
        assertEquals(7, com.torsavel.mobile.utils.SpsParser.parseSps(data, size, new int[4], infos));
        assertEquals(nal, Arrays.asList(width, height, fps), Arrays.asList(size[0], size[1], infos[4]));
    }

    @Test
    public void speedControllerSmoothsOverItsHistoryAndKeepsReportingLoss() throws Exception {
        // adjustBitrate is private and static, so it is made accessible and invoked with a null
        // receiver.
        java.lang.reflect.Method adjust = com.torsavel.mobile.utils.SpeedController.class
                .getDeclaredMethod("adjustBitrate", com.torsavel.mobile.utils.SpeedController.class, int.class);
        adjust.setAccessible(true);
        List<int[]> changes = new ArrayList<>();
        com.torsavel.mobile.utils.SpeedController smooth = new com.torsavel.mobile.utils.SpeedController(
                () -> 0, (bitrate, fps, loss) -> changes.add(new int[] {bitrate, loss ? 1 : 0}));
        for (int value : new int[] {40, 30, 40, 30, 40, 30, 40, 30, 100}) {
            // Each round starts at 3000000 and stops the timer before adjusting, so only
            // adjustBitrate's history carries over between rounds.
            smooth.start(20, 3000000);   // back to the full bitrate, timer stopped at once
            smooth.stop();
            adjust.invoke(null, smooth, value);
        }
        // the 100 is smoothed to the history's average 35: 3000000 - 35 * 16000 - 80000
        assertEquals(2360000, changes.get(changes.size() - 1)[0]);

        com.torsavel.mobile.utils.SpeedController lossy = new com.torsavel.mobile.utils.SpeedController(
                () -> 0, (bitrate, fps, loss) -> changes.add(new int[] {bitrate, loss ? 1 : 0}));
        // Ten values of 100 in a row leave the last reported change marked with loss.
        for (int i = 0; i < 10; i++) {
            lossy.start(20, 3000000);
            lossy.stop();
            adjust.invoke(null, lossy, 100);
        }
        assertEquals(1, changes.get(changes.size() - 1)[1]);
    }

    @Test
    public void hardVideoPlayDecodesAFrameFromItsDataStart() throws Exception {
        List<byte[]> decoded = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("video/avc",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
                    byte[] got = new byte[in.remaining()];
                    in.get(got);
                    decoded.add(got);
                }));
        // an earlier server screen's write hold, left for a surface callback that never came here
        int held = com.torsavel.mobile.utils.HardVideoPlay.codecLock.getWriteHoldCount();
        for (int i = 0; i < held; i++) {
            com.torsavel.mobile.utils.HardVideoPlay.codecLock.writeLock().unlock();
        }
        com.torsavel.mobile.utils.HardVideoPlay play = new com.torsavel.mobile.utils.HardVideoPlay(0, "test", 0);
        android.media.ImageReader screen = android.media.ImageReader.newInstance(64, 64, android.graphics.PixelFormat.RGBA_8888, 2);
        // procPlay2 answers 0 for the ImageReader's surface.
        assertEquals(0, play.procPlay2(screen.getSurface(), 64, 64, 0));
        play.init();
        // The running flag is set while the frame is decoded and put back to 0 before exit().
        GlobalData.tag_screencontrol_running = 1;
        com.torsavel.mobile.bean.PicDataInfo frame = com.torsavel.mobile.common.CmdInfoPool.allocatePicDataInfo();
        frame.picData.put(new byte[] {9, 9, 0, 0, 0, 1, 0x65, 7});
        // data_start 2 skips the two leading 9s, so the decoder's input starts at the start code.
        frame.data_start = 2;
        frame.data_len = 6;
        play.frameQueue.put(frame);
        com.torsavel.mobile.bean.PicDataInfo end = com.torsavel.mobile.common.CmdInfoPool.allocatePicDataInfo();
        // A frame marked tag_exit follows, so the play loop ends after the real frame.
        end.tag_exit = 1;
        play.frameQueue.put(end);
        // The poll waits at most 500 × 10 ms, five seconds, for the first decoded buffer.
        for (int i = 0; i < 500 && decoded.isEmpty(); i++) {
            Thread.sleep(10);
        }
        GlobalData.tag_screencontrol_running = 0;
        play.exit();
        screen.close();
        for (int i = 0; i < held; i++) {
            // The write holds released above are taken again, so codecLock is left as it was
            // found.
            com.torsavel.mobile.utils.HardVideoPlay.codecLock.writeLock().lock();
        }
        assertEquals(Arrays.toString(new byte[] {0, 0, 0, 1, 0x65, 7}), Arrays.toString(decoded.get(0)));
    }

    @Test
    public void lowercasePincodeBecomesTheSameAddress() {
        String[] own = InputMethodUtils.getIpAddress(false).split("\\.");
        // Lowercase codes give the same addresses as their uppercase forms in
        // pincodeBecomesTheReceiversAddress.
        assertEquals(own[0] + ".168.1.20", PincodeIpUtil.parsePincodeStr("a06bgj"));
        assertEquals("10.20.30.40", PincodeIpUtil.parsePincodeStr("ke2sxell"));
    }

    /** A 16:9 screen in landscape, the receiver appointing 1024x768: the record size keeps the screen's ratio. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void appointedRecordSizeKeepsTheScreensRatio() {
        ClientApplication.getInstance().init2(RuntimeEnvironment.getApplication());
        GlobalData.receiver_has_AppointSenderWH = 1;
        GlobalData.cur_AppointWidth = 1024;
        GlobalData.cur_AppointHeight = 768;
        try {
            // The width takes the appointed 1024, while the height follows the screen's ratio,
            // giving 570 rather than the appointed 768.
            ClientApplication.getInstance().updateRecordResolution();
            assertEquals(Arrays.asList(1024, 570), Arrays.asList(GlobalData.RECORD_WIDTH, GlobalData.RECORD_HEIGHT));
        } finally {
            // The static appointment values go back to 0 even when the assert fails, so later
            // tests see no appointment.
            GlobalData.receiver_has_AppointSenderWH = 0;
            GlobalData.cur_AppointWidth = 0;
            GlobalData.cur_AppointHeight = 0;
        }
    }
}
