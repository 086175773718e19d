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
        assertEquals(0, api.init(app));
        assertTrue(GlobalData.RECORD_WIDTH >= GlobalData.RECORD_HEIGHT && GlobalData.RECORD_HEIGHT > 0);
        assertEquals(1, SpUtils.getIntParam("spkey_hd_switch"));
        assertEquals(2, SpUtils.getIntParam("spkey_screenon_switch"));
        assertTrue(new File(app.getFilesDir(), "transcreenmobile.log").exists());

        api.setMobileDevName("Meeting room phone 2");
        assertEquals("Meeting room pho", api.getMobileDevName());
        api.setMobileDevName("");
        assertEquals("Meeting room pho", api.getMobileDevName());

        List<Integer> published = new ArrayList<>();
        TFFLiveDataBus.getInstance().with("resolution_change", Integer.class).observeForever(published::add);
        api.setResolution(2);
        assertEquals(2, api.getResolution());
        assertEquals(Arrays.asList(2), published);
    }

    @Test
    public void pincodeBecomesTheReceiversAddress() {
        String[] own = InputMethodUtils.getIpAddress(false).split("\\.");
        assertEquals("10.1.2.3", PincodeIpUtil.parsePincodeStr("10.1.2.3"));
        assertEquals(own[0] + "." + own[1] + ".10.8", PincodeIpUtil.parsePincodeStr("189132"));
        assertEquals(own[0] + ".168.1.20", PincodeIpUtil.parsePincodeStr("A06BGJ"));
        assertEquals("10.20.30.40", PincodeIpUtil.parsePincodeStr("KE2SXELL"));
        assertEquals("", PincodeIpUtil.parsePincodeStr("12345"));
        assertEquals("", PincodeIpUtil.parsePincodeStr("12345678"));
        PincodeIpUtil.main(new String[0]);
    }

    /** A tag whose NDEF service keeps what is written (the receiver's side of the NFC stack). */
    private static Tag ndefTag(NdefMessage[] written) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("ndefWrite")) written[0] = (NdefMessage) args[1];
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        Bundle extras = new Bundle();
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
        assertEquals(0, nfc.writeNfcTag(discovered, "Office", "secret1", "https://example.org/app"));
        assertEquals(3, written[0].getRecords().length);

        List<String> got = new ArrayList<>();
        nfc.setCallBack(new NfcCallBack() {
            public void NFCReadSuccess(String ssid, String pwd) { got.add(ssid + "/" + pwd); }
            public void NFCReadError(int errCode) { got.add("error " + errCode); }
        });
        nfc.readNfcTag(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, written));
        nfc.readNfcTag(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(written[0].getRecords()[2])}));
        nfc.readNfcTag(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED));
        assertEquals(Arrays.asList("Office/secret1", "error " + NfcUtils.Err_Parameter, "error " + NfcUtils.Err_Notag), got);
        assertEquals(NfcUtils.Err_Parameter, nfc.writeNfcTag(discovered, null, "x", "y"));
    }

    static MotionEvent touch(int action, float x, float y, long downTime, long time) {
        return MotionEvent.obtain(downTime, time, action, x, y, 0);
    }

    static void layout(View view, int width, int height) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("hello"), faded);
        assertEquals("", fading.getText().toString());

        UdpService.mouseTouchQueue.clear();
        long t = SystemClock.uptimeMillis();
        fading.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 6, t, t));
        assertEquals(MotionEvent.ACTION_DOWN, UdpService.mouseTouchQueue.poll().action);
    }

    @Test
    public void lowercasePincodeBecomesTheSameAddress() {
        String[] own = InputMethodUtils.getIpAddress(false).split("\\.");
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
            ClientApplication.getInstance().updateRecordResolution();
            assertEquals(Arrays.asList(1024, 570), Arrays.asList(GlobalData.RECORD_WIDTH, GlobalData.RECORD_HEIGHT));
        } finally {
            GlobalData.receiver_has_AppointSenderWH = 0;
            GlobalData.cur_AppointWidth = 0;
            GlobalData.cur_AppointHeight = 0;
        }
    }
}
