/*
 * Acts as the app's single entry point for casting to a receiver on the local network. It starts
 * and stops the background services, finds and connects receivers, and starts or stops mirroring,
 * media, documents, snapshots and reverse screen control. Most methods read the selected receiver
 * address from GlobalData.CURRENT_SELECTED_IP and pass a command to the UdpService held by
 * ClientApplication, so that service must already be running when they are called. connect and
 * searchAndConnect choose the receiver that later calls target, and disconnect or
 * updateDataWhenWifiDisconnected drop it again. Shared state lives mostly in GlobalData's static
 * fields; this object keeps only throttle timestamps and touch-gesture state.
 */
package com.torsavel.mobile.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torsavel.mobile.R;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.ActivityTracker;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.common.StopLockObject;
import com.torsavel.mobile.common.TffConstant;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.net.WebServerManager;
import com.torsavel.mobile.component.play.ScreenRecordService;
import com.torsavel.mobile.component.play.VideoRecordThread;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.PincodeIpUtil;
import com.torsavel.mobile.utils.SpUtils;
import com.torsavel.mobile.utils.TFFLogUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TFFMobileApi {
    private static final String TAG = TFFMobileApi.class.getSimpleName();
    /**
     * Lazily created singleton, guarded by lock_obj in getInstance.
     */
    private static TFFMobileApi instance;
    private static Object lock_obj = new Object();
    /**
     * Uptime timestamps of the last accepted scanDevices, connect and startMirror calls. Each of
     * those methods ignores a call arriving within 1500 ms of the previous accepted one.
     */
    private long per_scan_device_time = 0;
    private long per_device_connect_time = 0;
    private long per_play_time = 0;
    /**
     * Uptime of the last forwarded MOVE event; procTouchPadEvent drops any move arriving within 40
     * ms of it.
     */
    private long moveEventTime = 0;
    /**
     * Reused 72-byte touch packet. Byte 0 is a mode marker and bytes 1–60 hold up to ten 6-byte
     * pointer records. Byte 61 is the pointer count, 62 and 71 the touch mode, and 63–66 and 67–70
     * each a copy of the action. Every event rewrites it in place, so touch_lock must be held
     * while filling and sending it.
     */
    public byte[] multiReverseByte = new byte[72];
    public Lock touch_lock = new ReentrantLock();
    /**
     * Position and uptime of the last DOWN event; the next UP is compared against them to decide
     * whether the gesture was a tap.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Only the value 2 is distinguished: it selects raw coordinates and tap reporting in
     * procTouchPadEvent, while any other value selects scaling to 1920x1080.
     */
    private int mRemoteTouchMode = 0;
    private long downEventTime = 0;
    private boolean isClickEvent = false;

    /**
     * Starts UdpService through the application context rather than the passed one, so the service
     * is not tied to a caller's lifetime; always returns 0.
     */
    public int startTffMobileService(Context context) {
        Log.d(TAG, "startTffMobileService() enter.");
        ClientApplication clientApplication = ClientApplication.getInstance();

        Intent udpIntent = new Intent(clientApplication.getApplicationContext(), UdpService.class);
        clientApplication.getApplicationContext().startService(udpIntent);
        Log.d(TAG, "startTffMobileService() exit.");
        return 0;
    }

    /**
     * Tells the receiver to stop, stops serving the file, resets the playback state in GlobalData
     * and wakes any thread waiting on StopLockObject.
     */
    public void stopMedia() {
        TFFLogUtil.d(TAG, "stopMedia() enter.");

        // The stop command goes out before the web server stops serving the file, so the receiver
        // is told to stop before its stream goes away.
        ClientApplication.getInstance().udpService.sendMovieStop2();
        WebServerManager.getInstance().stopServer();

        //重置播放相关GlobalData属性值
        GlobalData.playAVEntity.init();
        //如果有线程在等待，则唤醒它
        synchronized (StopLockObject.getInstance()) {
            // The flag is set before notify inside the same monitor, so a thread woken from wait
            // on this object can tell a stop happened. notify wakes at most one waiting thread.
            StopLockObject.getInstance().setLockFlag(1);
            StopLockObject.getInstance().notify();
        }
        Log.d(TAG, "stopMedia() exit.");
    }

    /**
     * udpService releases its resources before its service is stopped. ScreenRecordService is
     * stopped only when the application holds a reference to it. Always returns 0.
     */
    public int stopTffMobileService(Context context) {
        Log.d(TAG, "stopTffMobileService() enter.");
        ClientApplication clientApplication = ClientApplication.getInstance();
        TFFLogUtil.e("ClientApplication", "stopService -- include UdpService and ScreenRecordService ,exit APP!!");
        UdpService udpService = clientApplication.udpService;
        if (null != udpService) {
            udpService.releaseResources();
        }
        Intent udpIntent = new Intent(clientApplication.getApplicationContext(), UdpService.class);
        clientApplication.getApplicationContext().stopService(udpIntent);
        if (null != clientApplication.screenRecordService) {
            Intent screenRecordIntent = new Intent(clientApplication.getApplicationContext(), ScreenRecordService.class);
            clientApplication.getApplicationContext().stopService(screenRecordIntent);
        }
        Log.d(TAG, "stopTffMobileService() exit.");
        return 0;
    }

    private TFFMobileApi() {
    }

    /**
     * Each call enters lock_obj, so at most one instance is ever created even if threads call
     * concurrently.
     */
    public static TFFMobileApi getInstance() {
        synchronized (lock_obj) {
            if (null == instance) {
                instance = new TFFMobileApi();
            }
        }
        return instance;
    }

    /**
     * The SSID source depends on the API level. Level 27 reads the active network's extra info,
     * and returns "unknown id" when there is no connected network or no extra info. Levels 26 and
     * below and level 28 read WifiInfo.getSSID. Levels 29 and above always return "unknown id". In
     * both reading paths the surrounding quotes are stripped, so a reported "\"Home\"" becomes
     * Home.
     */
    private String getWIFISSID(Context context) {
        String str_wifi_ssid = "";
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT != 28) {
            if (Build.VERSION.SDK_INT == 27) {
                ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected() || networkInfo.getExtraInfo() == null) {
                    return "unknown id";
                } else {
                    str_wifi_ssid = networkInfo.getExtraInfo();
                    str_wifi_ssid = str_wifi_ssid.replace("\"", "");
                    return str_wifi_ssid;
                }
            } else {
                return "unknown id";
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            str_wifi_ssid = wifiInfo.getSSID();
            str_wifi_ssid = str_wifi_ssid.replace("\"", "");
            return str_wifi_ssid;
        }
    }

    /**
     * The int holds the address lowest byte first, so each 8-bit group is taken from the low end
     * upward. For example 0x0101A8C0 gives 192.168.1.1. The & 0xFF after each shift keeps every
     * part in 0–255 even when the top bit is set and the shift fills with ones.
     */
    private String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }

    public void checkPincode2ConnectCmd(String serverIP, String receiveDataStr) {
        // The pincode is stored globally before the request is sent, so code handling the reply
        // can read it.
        GlobalData.PINCODE_STR = receiveDataStr;

        ClientApplication.getInstance().udpService.sendCheckPincode2Connect(serverIP, receiveDataStr);
    }

    public void clearDevices() {
        GlobalData.clearDevices();
    }

    /**
     * Repeated taps are dropped. If the last accepted call was at uptime 10000, a call at 11200
     * returns at once and a call at 11600 proceeds. The timestamp only moves on accepted calls.
     */
    public void connect(DeviceInfo deviceInfo) {
        long cur_time = SystemClock.uptimeMillis();
        if ((cur_time - per_device_connect_time) < 1500) {
            return;
        }

        per_device_connect_time = SystemClock.uptimeMillis();

        String tmp_device_ip = deviceInfo.ip;
        byte compatibleId = deviceInfo.compatibleId;

        TFFLogUtil.d(TAG, "connect() enter. before call manualSendMobileDevConnect() ip=" + deviceInfo.ip +
                ",compatibleId = " + compatibleId);
        // The UDP service is told about the switch from the old selection to the new IP before any
        // connect command is sent.
        ClientApplication.getInstance().udpService.changeSelectedIp(GlobalData.CURRENT_SELECTED_IP, tmp_device_ip);
        // Receivers reporting compatibleId 6 or higher are connected over TCP with an empty
        // pincode; older receivers get the UDP connect request instead.
        if (compatibleId >= 6) {
            ClientApplication.getInstance().udpService.openTcpSocketAndConnect(tmp_device_ip, "");
        } else {
            ClientApplication.getInstance().udpService.sendMobieDevConnectNeedReply2(tmp_device_ip, 1);
        }
        // The global selection is updated only after the connect command has gone out.
        GlobalData.setCurrentSelectedIp(tmp_device_ip);
        TFFLogUtil.d(TAG, "connect() exit. after call manualSendMobileDevConnect() ip=" + deviceInfo.ip);
    }

    /**
     * If anything is playing, a stop-all goes to the address that is playing, which may differ
     * from the selected one. Then the disconnect is sent and the web server is stopped. The
     * calling thread sleeps 100 ms before the selection is cleared through
     * changeSelectedIp(connected_ip, "").
     */
    public void disconnect() {
        /*获取接收端IP。*/
        String connected_ip = GlobalData.CURRENT_SELECTED_IP;
        TFFLogUtil.d(TAG, "disconnect() enter to call manualSendMobileDevDisonnect() connected_ip=" + connected_ip);
        if (!AppStatusManager.isFree()) {
            ClientApplication.getInstance().udpService.sendStopAllNotify2(AppStatusManager.getAppStatusIp());
        }
        ClientApplication.getInstance().udpService.sendDisconnectCmd(connected_ip);
        WebServerManager.getInstance().stopServerOnDisconnect();
        SystemClock.sleep(100);

        ClientApplication.getInstance().udpService.changeSelectedIp(connected_ip, "");
    }

    public String getDevName(String ip) {
        String devName;
        Log.d(TAG, "getDevName() enter.");
        devName = GlobalData.getDeviceName(ip);
        Log.d(TAG, "getDevName() devName=" + devName);
        return devName;
    }

    public Collection<DeviceInfo> getDevices() {
        return GlobalData.getDevices();
    }

    public void getMediaVol() {
        ClientApplication.getInstance().udpService.sendMediaVolSetting2(0, 0);
    }

    /**
     * Maps the app status to a code: 0 free, 1 mirror, 2 video, 3 music, 4 photo. Any other
     * playing state gives 10 and any stopping state gives 11. A status that is neither free nor
     * matches any of these also yields 0.
     */
    public int getMirrorStatus() {

        AppStatusManager.EnumAppStatus appStatus = AppStatusManager.getAppStatus();
        TFFLogUtil.e(TAG, "getMirrorStatus() enter. appStatus=" + appStatus);
        int mirrorStatus = 0;
        if (AppStatusManager.EnumAppStatus.free != appStatus) {
            if (AppStatusManager.EnumAppStatus.played_mirror == appStatus) {
                mirrorStatus = 1;
            } else if (AppStatusManager.EnumAppStatus.played_video == appStatus) {
                mirrorStatus = 2;
            } else if (AppStatusManager.EnumAppStatus.played_music == appStatus) {
                mirrorStatus = 3;
            } else if (AppStatusManager.EnumAppStatus.played_photo == appStatus) {
                mirrorStatus = 4;
            } else if (AppStatusManager.isAnyPlaying()) {
                mirrorStatus = 10;
            } else if (AppStatusManager.isAnyStopping()) {
                mirrorStatus = 11;
            }
        }
        TFFLogUtil.e(TAG, "getMirrorStatus() exit.");
        return mirrorStatus;
    }

    public String getMobileDevName() {
        return GlobalData.getMobileDevName();
    }

    /**
     * Returns 1 with no receiver selected and 2 when the array cannot hold two values; in both
     * cases the array is left unchanged. On 0 it receives the receiver's width at index 0 and
     * height at index 1, as last stored in GlobalData.
     */
    public int getReceiverScreenWH(int[] receiver_screen_wh) {
        int rstCode = 0;//正常情况。
        /*活动端IP*/
        String curIp = GlobalData.CURRENT_SELECTED_IP;
        if (TextUtils.isEmpty(curIp)) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "procClickEvent() failed, rstCode=" + rstCode + ",cause by:ip=" + curIp);
            return rstCode;
        }
        if (receiver_screen_wh == null || receiver_screen_wh.length < 2) {
            rstCode = 2;
            TFFLogUtil.e(TAG, "procClickEvent() failed, rstCode=" + rstCode + ",cause by:" +
                    "(receiver_screen_wh == null || receiver_screen_wh.length < 2)");
            return rstCode;
        }

        receiver_screen_wh[0] = GlobalData.g_server_screen_width;
        receiver_screen_wh[1] = GlobalData.g_server_screen_height;
        return rstCode;
    }

    public int getResolution() {
        // Reads the same key setResolution writes; 1 is returned when nothing was saved yet.
        return SpUtils.getParam("spkey_resolution", 1);
    }

    public String getWifiSsid() {
        TFFLogUtil.e(TAG, "getWifiSsid() enter. wifiSsid=" + GlobalData.CURRENT_WIFI_SSID);
        return GlobalData.CURRENT_WIFI_SSID;
    }

    /**
     * Returns false without querying the screen player when no receiver is selected.
     */
    public boolean hasPaintLine() {
        boolean hasLine = false;
        /*获取接收端IP。*/
        String ip = GlobalData.CURRENT_SELECTED_IP;
        if (TextUtils.isEmpty(ip)) {
            TFFLogUtil.e(TAG, "hasPaintLine() failed, rstCode=" + hasLine + ",cause by:ip=" + ip);
            return hasLine;
        }
        hasLine = ClientApplication.getInstance().udpService.getScreenPlayer().isDrawing();
        return hasLine;
    }

    public int init(Context context) {
        Log.d(TAG, "init() enter.");
        // The application is initialised with the caller's context before the log utility is set
        // up, so logging from init2 happens before level 4 is applied.
        ClientApplication.getInstance().init2(context);
        /*初始化日志参数。*/
        TFFLogUtil.init(context);
        TFFLogUtil.setLogLevel(4);

        Log.d(TAG, "init() exit.");
        return 0;
    }

    /*判断ip对应的设备，是否存在
    (前提：ip自身的wifi名称和设备名称，本地设备已保存的wifi名称和设备名称相同)。*/
    public int isDeviceExisted(String ip, String wifSsid, String devName) {
        int rstCode = 0;//正常情况。
        String curWifSsid = GlobalData.CURRENT_WIFI_SSID;
        DeviceInfo deviceInfo = GlobalData.getDevice(ip);

        TFFLogUtil.e(TAG, "isDeviceExisted() enter. ip=" + ip + "; wifiSsid=" + wifSsid + "; devName=" + devName + "; curWifSsid=" + curWifSsid);

        if (null == deviceInfo) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "isDeviceExisted(), device is not exist. deviceInfo == null, rstCode=" + rstCode);
            return rstCode;
        }

        if (null == wifSsid || null == curWifSsid) {
            rstCode = 2;
            TFFLogUtil.e(TAG, "isDeviceExisted(), device is not exist. wifiSsid == null ||curWifSsid == null, rstCode=" + rstCode);
            return rstCode;
        }

        if (!wifSsid.equals(curWifSsid)) {
            rstCode = 3;
            TFFLogUtil.e(TAG, "isDeviceExisted(), device is not exist. !wifiSsid.equals(curWifSsid), rstCode=" + rstCode);
            return rstCode;
        }

        String curDevName = deviceInfo.devname;
        TFFLogUtil.e(TAG, "isDeviceExisted() curDevName=" + curDevName);

        if ((null == curDevName) || (null == devName)) {
            rstCode = 4;
            TFFLogUtil.e(TAG, "isDeviceExisted(), device is not exist. curDevName == null || devName == null, rstCode=" + rstCode);
            return rstCode;
        }

        if (!curDevName.equals(devName)) {
            rstCode = 5;
            TFFLogUtil.e(TAG, "isDeviceExisted(), device is not exist. !curDevName.equals(devName), rstCode=" + rstCode);
            return rstCode;
        }
        TFFLogUtil.e(TAG, "isDeviceExisted() exit.");
        return rstCode;
    }

    /*判断ip对应的设备，是否存在*/
    public boolean isDeviceExisted(String ip) {
        boolean isDeviceExisted = false;
        DeviceInfo deviceInfo = GlobalData.getDevice(ip);

        TFFLogUtil.e(TAG, "isDeviceExisted() enter. ip=" + ip);
        if (null == deviceInfo) {
            TFFLogUtil.e(TAG, "isDeviceExisted(), device is not exist. deviceInfo == null, rstCode=1");
            return false;
        }
        isDeviceExisted = true;
        return isDeviceExisted;
    }

    /**
     * Returns false when ScreenRecordService has not been started. Otherwise it is true only when
     * acquireMediaProjection reports 0.
     */
    public boolean isMediaprojectionUsable() {
        if (null == ClientApplication.getInstance().screenRecordService) {
            return false;
        }

        return (ClientApplication.getInstance().screenRecordService.acquireMediaProjection() == 0);
    }

    public void pause() {
        TFFLogUtil.e(TAG, "pausePlay() enter.");
        ClientApplication.getInstance().udpService.sendMoviePause2();
        TFFLogUtil.e(TAG, "pausePlay() exit.");
    }

    public void pauseMirror(boolean pause) {
        // Writes a static flag on VideoRecordThread: 1 while paused, 0 to resume.
        VideoRecordThread.pauseFlag = pause ? 1 : 0;
    }

    /**
     * Returns 1 without a selected receiver, otherwise passes the coordinates unchanged to the
     * screen player and returns 0.
     */
    public int procClickEvent(float x, float y) {
        int rstCode = 0;//正常情况。
        /*获取接收端IP。*/
        String ip = GlobalData.CURRENT_SELECTED_IP;
        if (TextUtils.isEmpty(ip)) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "procClickEvent() failed, rstCode=" + rstCode + ",cause by:ip=" + ip);
            return rstCode;
        }

        ClientApplication.getInstance().udpService.getScreenPlayer().procClickEvent2(x, y);
        return rstCode;
    }

    public void procTouchPadEvent(MotionEvent touchEvent, int width, int height) {
        // getAction keeps the pointer-index bits of secondary pointer events, so the equality
        // tests below only match plain DOWN, UP and MOVE. The masked value is what goes into each
        // pointer record.
        int action = touchEvent.getAction();
        int motion = touchEvent.getActionMasked();
        int pointer = touchEvent.getPointerCount();
        // Fixed 1920x1080 frame that coordinates are scaled to unless mode 2 sends raw view
        // coordinates.
        int biger_frame_screen_width = 1920;
        int biger_frame_screen_height = 1080;
        boolean isSupportBiggerScreen = false;

        if (action == MotionEvent.ACTION_MOVE) {
            // Any move cancels a pending tap, even one that is then throttled away.
            isClickEvent = false;
            long cur_time = SystemClock.uptimeMillis();
            if ((cur_time - moveEventTime) <= 40) {
                return;
            }
            moveEventTime = SystemClock.uptimeMillis();
        } else if (action == MotionEvent.ACTION_DOWN) {
            downEventTime = SystemClock.uptimeMillis();
            downX = touchEvent.getX(0);
            downY = touchEvent.getY(0);
            isClickEvent = false;
        } else if (action == MotionEvent.ACTION_UP) {
            long cur_time = SystemClock.uptimeMillis();
            long diff_time = cur_time - downEventTime;
            // An UP counts as a tap when it comes within 400 ms of DOWN and moved under 10 px on
            // both axes. For example, down at (100,200) and up at (105,195) after 300 ms is a tap.
            // The flag stays set until the next DOWN or MOVE.
            if (diff_time <= 400) {
                //普通点击
                if (Math.abs(touchEvent.getX(0) - downX) < 10 && Math.abs(touchEvent.getY(0) - downY) < 10) {
                    isClickEvent = true;
                }
            }
        }

        // Held from here until the packet is sent, so concurrent events cannot interleave writes
        // into the shared buffer.
        touch_lock.lock();


        if (mRemoteTouchMode == 2) {
            isSupportBiggerScreen = true;
        } else {
            isSupportBiggerScreen = false;
        }


        // In mode 2 the marker is 0x01 and a tap is reported with pointer count 0. Every other
        // mode uses marker 0x02 and always the real pointer count.
        if (isSupportBiggerScreen) {
            multiReverseByte[0] = 0x01;
            if (isClickEvent) {
                multiReverseByte[61] = 0x00;
            } else {
                multiReverseByte[61] = (byte) pointer;
            }
        } else {
            multiReverseByte[0] = 0x02;
            multiReverseByte[61] = (byte) pointer;
        }

        multiReverseByte[62] = (byte) mRemoteTouchMode;
        // The 4-byte form of the raw action comes from ByteUtils.int2Bytes and is copied into both
        // action slots.
        byte actuionBytes[] = ByteUtils.int2Bytes(action);
        System.arraycopy(actuionBytes, 0, multiReverseByte, 63, 4);
        System.arraycopy(actuionBytes, 0, multiReverseByte, 67, 4);

        multiReverseByte[71] = (byte) mRemoteTouchMode;

        // One 6-byte record per pointer starting at byte 1 + i*6: masked action, pointer index, x
        // low, x high, y low, y high. The loop stops after ten pointers because ten records
        // exactly fill bytes 1–60.
        for (int i = 0; i <= pointer - 1; i++) {

            if (i >= 10) {
                //触控点最多支持到10个点
                break;
            }
            multiReverseByte[1 + i * 6] = (byte) motion;
            multiReverseByte[2 + i * 6] = (byte) i;
            int x = (int) touchEvent.getX(i);
            int y = (int) touchEvent.getY(i);
            // Scaling maps view size onto 1920x1080. For example, x = 540 in a 1080-wide view
            // gives 540*1920/1080 = 960. That is stored as low byte 192 and high byte 3.
            int width_show = x * biger_frame_screen_width / width;
            int height_show = y * biger_frame_screen_height / height;
            if (isSupportBiggerScreen) {
                multiReverseByte[3 + i * 6] = (byte) (x & 0xff);
                multiReverseByte[4 + i * 6] = (byte) (((x) >> 8) & 0xff);
            } else {
                multiReverseByte[3 + i * 6] = (byte) (width_show & 0xff);
                multiReverseByte[4 + i * 6] = (byte) (((width_show) >> 8) & 0xff);
            }
            if (isSupportBiggerScreen) {
                multiReverseByte[5 + i * 6] = (byte) (y & 0xff);
                multiReverseByte[6 + i * 6] = (byte) (((y) >> 8) & 0xff);
            } else {
                multiReverseByte[5 + i * 6] = (byte) (height_show & 0xff);
                multiReverseByte[6 + i * 6] = (byte) (((height_show) >> 8) & 0xff);
            }
        }

        // The whole 72-byte buffer is sent to the selected receiver, and the lock is released only
        // after the send returns.
        ClientApplication.getInstance().udpService.sendRawCmdBytes(GlobalData.CURRENT_SELECTED_IP, multiReverseByte);
        touch_lock.unlock();
    }

    /**
     * Returns 1 with no selected receiver, 2 for a null listener and otherwise 0.
     */
    public int registerServerExtendCmd(LiveDataBusMarker extendCmdListener) {
        int rstCode = 0;//正常情况。
        /*获取接收端IP。*/
        String ip = GlobalData.CURRENT_SELECTED_IP;
        if (TextUtils.isEmpty(ip)) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "registerServerExtendCmd() failed, rstCode=" + rstCode + ",cause by:ip=" + ip);
            return rstCode;
        }
        if (extendCmdListener == null) {
            rstCode = 2;
            TFFLogUtil.e(TAG, "registerServerExtendCmd() failed, rstCode=" + rstCode + ",cause by:" +
                    "(listener == null)");
            return rstCode;
        }
        return rstCode;
    }

    public void requestServerAppList(List<String> appFilterList) {
        // The filter list is stored even when no receiver is selected; the request itself is sent
        // only when one is.
        GlobalData.appFilterList = appFilterList;

        String ip = GlobalData.CURRENT_SELECTED_IP;

        if (!TextUtils.isEmpty(ip)) {
            ClientApplication.getInstance().udpService.sendGetApps2(ip);
        }
    }

    public void resume() {
        TFFLogUtil.e(TAG, "resumePlay() enter.");
        ClientApplication.getInstance().udpService.sendMovieResume2();
        TFFLogUtil.e(TAG, "resumePlay() exit.");
    }

    public void scalePhoto(float scale, float focusX, float focusY) {
        /*通过UDP发送播放照片选项*/
        ClientApplication.getInstance().udpService.sendPhotoPlay(scale, focusX, focusY);
    }

    public void scanDevices() {
        // Checked before the throttle, so calls made before the service exists do not consume the
        // 1500 ms window.
        if (null == ClientApplication.getInstance().udpService) {
            Log.d(TAG, "scanDevices() failed, ClientApplication.getInstance().udpService == null");
            return;
        }
        long cur_time = SystemClock.uptimeMillis();
        if ((cur_time - per_scan_device_time) < 1500) {
            return;
        }

        per_scan_device_time = SystemClock.uptimeMillis();
        // The known device list is emptied before the refresh, so receivers that no longer answer
        // do not linger.
        GlobalData.clearDevices();
        Log.e("broadcast_debug", "scanDevices() before call udpService.getDeviceList()");
        ClientApplication.getInstance().udpService.refreshDevices();
        Log.d(TAG, "scanDevices() exit.");
    }

    /**
     * serverIP is either an IP address, as judged by ActivityTracker.isValidIpv4, or a pincode.
     * Any current playback is stopped and the current receiver disconnected first. For a pincode,
     * a discovered device that uses pincodes and has the same 8 bytes supplies the IP. Otherwise
     * the address decoded from the pincode is used.
     */
    public void searchAndConnect(String serverIP) {
        if (!AppStatusManager.isFree()) {
            ClientApplication.getInstance().udpService.sendStopAllNotify2(AppStatusManager.getAppStatusIp());
        }
        ClientApplication.getInstance().udpService.sendDisconnectCmd(GlobalData.CURRENT_SELECTED_IP);
        if (!ActivityTracker.isValidIpv4(serverIP)) {
            // The pincode's bytes are copied into 8 zeroed bytes, truncated at 8. A 4-character
            // code fills the first 4 bytes and leaves the last 4 zero, matching the width of each
            // device's pincodeBytes.
            byte[] receivePinCodeBytes = {0, 0, 0, 0, 0, 0, 0, 0};
            byte[] serverIPBytes = serverIP.getBytes();
            System.arraycopy(serverIPBytes, 0, receivePinCodeBytes, 0, serverIPBytes.length > 8 ? 8 : serverIPBytes.length);
            Collection<DeviceInfo> deviceInfoCollection = GlobalData.getDevices();
            // The IP decoded from the pincode is the fallback, used when no discovered device
            // matches; the first matching device in the loop replaces it.
            String tmpservip = PincodeIpUtil.parsePincodeStr(serverIP);
            for (DeviceInfo deviceInfo : deviceInfoCollection) {
                if (deviceInfo.isUsePinCode == 1 && ByteUtils.isTheSame(deviceInfo.pincodeBytes, receivePinCodeBytes)) {
                    TFFLogUtil.e("Pincode", "pincodeBytes = " + Arrays.toString(receivePinCodeBytes) + ", ip already exist, ip = " + deviceInfo.ip);
                    tmpservip = deviceInfo.ip;
                    break;
                }
            }

            ClientApplication.getInstance().udpService.changeSelectedIp(GlobalData.CURRENT_SELECTED_IP, tmpservip);
            // The pincode string is sent along with the resolved IP, whereas the plain-IP branch
            // passes an empty pincode.
            ClientApplication.getInstance().udpService.openTcpSocketAndConnect(tmpservip, serverIP);

        } else {
            ClientApplication.getInstance().udpService.changeSelectedIp(GlobalData.CURRENT_SELECTED_IP, serverIP);
            ClientApplication.getInstance().udpService.openTcpSocketAndConnect(serverIP, "");
        }
    }

    public void seek(int progress) {
        TFFLogUtil.e(TAG, "seekMediaProgress() enter. progress=" + progress);
        // The position is forwarded unchanged; its unit is whatever sendMoviePos2 expects.
        ClientApplication.getInstance().udpService.sendMoviePos2(progress);
        TFFLogUtil.e(TAG, "seekMediaProgress() exit.");
    }

    public void seekMediaVol(int progress) {
        // Values outside 0–100 are ignored. Type 1 sets the volume, while getMediaVol sends type 0
        // with value 0.
        if (progress < 0 || progress > 100) {
            return;
        }
        ClientApplication.getInstance().udpService.sendMediaVolSetting2(1, progress);
    }

    /**
     * Recording also reports microphone status 1. Play refreshes the UDP activity time, marks the
     * camera as running and records the selected IP as the playing one. Every status, including
     * others, is then forwarded to the selected receiver.
     */
    public void sendCameraStatusChange(int status) {
        if (status == TffConstant.FLAG_CAMERA_STATE_RECORDING) {
            ClientApplication.getInstance().udpService.sendMicrophoneStatus2(GlobalData.CURRENT_SELECTED_IP, 1);
        } else if (status == TffConstant.FLAG_CAMERA_STATE_PLAY) {
            UdpService.updateLastActiveTime();
            GlobalData.tag_camera_running = 1;
            GlobalData.setFuncPlayIp(GlobalData.CURRENT_SELECTED_IP);
        }
        ClientApplication.getInstance().udpService.sendCameraStatusChange2(GlobalData.CURRENT_SELECTED_IP, status);
    }

    /**
     * Only checks that a receiver is selected: 1 without one, 0 otherwise.
     */
    public int sendClientExtendCmd(byte[] buffer, int length, int extended_cmd_id) {
        int rstCode = 0;//正常情况。
        /*获取接收端IP。*/
        String ip = GlobalData.CURRENT_SELECTED_IP;
        if (TextUtils.isEmpty(ip)) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "sendClientExtendCmd() failed, rstCode=" + rstCode + ",cause by:ip=" + ip);
            return rstCode;
        }
        return rstCode;
    }

    public void sendImageRotate(int rotate) {
        // The rotation value is sent to the selected receiver with no check that one is selected.
        ClientApplication.getInstance().udpService.sendStartAppRotation(GlobalData.CURRENT_SELECTED_IP, rotate);
    }

    public void sendInputContent(String text) {
        String ip = GlobalData.CURRENT_SELECTED_IP;
        // Text is sent only when a receiver is selected; otherwise it is dropped.
        if (!TextUtils.isEmpty(ip)) {
            ClientApplication.getInstance().udpService.sendInputCmd2(ip, text);
        }
    }

    public void sendMirrorAuthCmd(int pinCode) {
        // The pin is sent only when a receiver is selected.
        if (!TextUtils.isEmpty(GlobalData.CURRENT_SELECTED_IP)) {
            ClientApplication.getInstance().udpService.sendPullPlayDialog(pinCode);
        }
    }

    public void sendRemoteCmd(int remoteCmdId) {
        String device_ip = GlobalData.CURRENT_SELECTED_IP;
        if (!TextUtils.isEmpty(device_ip)) {
            // The command id is sent with both extra arguments set to 0.
            ClientApplication.getInstance().udpService.sendServerScreenRemoteCmd2(device_ip, remoteCmdId, 0, 0);
        }
    }

    public void sendSinglePhoto(String photoPath, int type) {
        // Type 0 shows the photo at the given path; any other type stops photo display, and the
        // path is then not sent.
        if (0 == type) {
            ClientApplication.getInstance().udpService.sendCameraPhotoPlay2(GlobalData.CURRENT_SELECTED_IP, photoPath);
        } else {
            ClientApplication.getInstance().udpService.sendCameraPhotoStop2(GlobalData.CURRENT_SELECTED_IP);
        }
    }

    public void sendSmallBallUiEvent(byte cmd_type, int up, int down, int left, int right, int length, int width) {
        // All arguments are forwarded unchanged, with no receiver check.
        ClientApplication.getInstance().udpService.sendSmallBallUiEventCmd2(cmd_type, up, down, left, right, length, width);
    }

    public void setMediaVol(int type) {
        TFFLogUtil.e(TAG, "setMediaVol() enter. type=" + type);
        // 0 lowers and 1 raises the volume; other values send nothing.
        if (0 == type) {
            ClientApplication.getInstance().udpService.sendMovieVolsub2();
        } else if (1 == type) {
            ClientApplication.getInstance().udpService.sendMovieVoladd2(0);
        }
        TFFLogUtil.e(TAG, "setMediaVol() exit.");
    }

    public void setMobileDevName(String mobileDevName) {
        // Null or empty names are ignored, so the stored name never becomes empty through this
        // call.
        if (TextUtils.isEmpty(mobileDevName)) {
            return;
        }
        GlobalData.setMobileDevName(mobileDevName);
    }

    public void setProjectionResultData(Intent data) {
        TFFLogUtil.e(TAG, "setProjectionResultData() enter. data=" + data);
        // The MediaProjection permission result reaches ScreenRecordService as the "result_data"
        // extra when that service is started.
        Intent projectionIntent = new Intent(ClientApplication.getInstance().getApplicationContext(), ScreenRecordService.class);
        projectionIntent.putExtra("result_data", data);
        ClientApplication.getInstance().getApplicationContext().startService(projectionIntent);
        TFFLogUtil.e(TAG, "setProjectionResultData() exit. data=" + data);
    }

    public void setResolution(int resolution) {
        // Persisted first, then published on the "resolution_change" channel, so observers reading
        // getResolution see the new value.
        SpUtils.setParam("spkey_resolution", resolution);
        TFFLiveDataBus.getInstance().with("resolution_change", Integer.class).setValue(resolution);
    }

    /**
     * Returns 1 without a receiver. Note that setPenStyle takes size first and color second, the
     * reverse of this method's parameters.
     */
    public int setServerScreenPlayMarkingPen(int markingPenColor, int markingPenSize) {
        int rstCode = 0;//正常情况。
        /*获取接收端IP。*/
        String ip = GlobalData.CURRENT_SELECTED_IP;
        if (TextUtils.isEmpty(ip)) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "setServerScreenPlayMarkingPan() failed, rstCode=" + rstCode + ",cause by:ip=" + ip);
            return rstCode;
        }

        ClientApplication.getInstance().udpService.getScreenPlayer().setPenStyle(markingPenSize, markingPenColor);

        return rstCode;
    }

    public int setServerScreenPlayMode(int playMode) {
        int rstCode = 0;//正常情况。
        /*获取接收端IP。*/
        String ip = GlobalData.CURRENT_SELECTED_IP;
        if (TextUtils.isEmpty(ip)) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "setServerScreenPlayMode() failed, rstCode=" + rstCode + ",cause by:ip=" + ip);
            return rstCode;
        }
        ClientApplication.getInstance().udpService.getScreenPlayer().setPlayMode(playMode);

        return rstCode;
    }

    public void setServerScreenSurfaceType(int surfaceType) {
        // Any non-zero value is stored as 1, so the global only ever holds 0 or 1.
        if (0 == surfaceType) {
            GlobalData.screencontrol_surface_type = 0;
        } else {
            GlobalData.screencontrol_surface_type = 1;
        }
    }

    /**
     * Returns 1 for a missing path or receiver and 3 when the path ends in '/'. It returns 2 when
     * the web server cannot start. The file name is the text after the last '/', so
     * "/sdcard/a/report.pdf" gives "report.pdf". The server is started before the command, so the
     * file can be served once the receiver asks for it.
     */
    public int startDocument(String path, long size, long modifyDate) {
        int rstCode = 0;//正常情况。
        /*获取接收端IP。*/
        String ip = GlobalData.CURRENT_SELECTED_IP;
        boolean serverStartedSuccess = false;
        String file_name;
        if (null == path || path.length() < 1 || null == ip || ip.length() < 1) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "startTffDocument() failed. path == null || path.length() < 1 || ip == null || ip.length() < 1. rstCode=" + rstCode);
            return rstCode;
        }
        /*提取文件名。*/
        file_name = path.substring(path.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(file_name)) {
            rstCode = 3;
            TFFLogUtil.e(TAG, "startTffDocument() failed. file_name == null, rstCode=" + rstCode);
            return rstCode;
        }

        serverStartedSuccess = WebServerManager.getInstance().startServer(path);
        if (!serverStartedSuccess) {
            rstCode = 2;
            TFFLogUtil.e(TAG, "startTffDocument() call startServer(path) failed. rstCode=" + rstCode);
            return rstCode;
        }

        ClientApplication.getInstance().udpService.sendDocumentPlay2(ip, file_name, size, modifyDate);
        TFFLogUtil.e(TAG, "startTffDocument() exit.");
        return rstCode;
    }

    public int startMedia(int mediaType, String path) {
        int rstCode = 0;//正常情况。
        /*获取接收端IP。*/
        String ip = GlobalData.CURRENT_SELECTED_IP;
        WebServerManager webServerManager;
        boolean serverStartedSuccess = false;
        String file_name;

        TFFLogUtil.d(TAG, "startMedia() enter." + "ip=" + ip + "; path=" + path);

        // A path without any '/' is rejected with 3. Unlike startDocument, no selected receiver is
        // required here before the server starts.
        if (TextUtils.isEmpty(path) || path.lastIndexOf('/') == -1) {
            rstCode = 3;
            TFFLogUtil.d(TAG, "startMedia() failed. path == null || path.lastIndexOf('/') == -1");
            return rstCode;
        }
        /*提取文件名。*/
        file_name = path.substring(path.lastIndexOf('/') + 1);
        if (null == file_name) {
            rstCode = 3;
            TFFLogUtil.d(TAG, "startMedia() failed. file_name == null, rstCode=" + rstCode);
            return rstCode;
        }
        webServerManager = WebServerManager.getInstance();
        serverStartedSuccess = webServerManager.startServer(path);
        TFFLogUtil.e(TAG, "startMedia() call startServer(path) serverStartedSuccess="
                + serverStartedSuccess + ", dirPath=" + path);
        if (!serverStartedSuccess) {
            rstCode = 2;
            TFFLogUtil.d(TAG, "startMedia() call startServer(path) failed. rstCode=" + rstCode);
            return rstCode;
        }
        // The command carries only the file name; the server started above must be running before
        // it is sent.
        ClientApplication.getInstance().udpService.sendMoviePlay2(mediaType, ip, file_name);
        TFFLogUtil.d(TAG, "startMedia() exit.");
        return rstCode;
    }

    public void startMirror() {
        // The entry is logged before the throttle check, so a dropped call still appears in the
        // log.
        TFFLogUtil.d(TAG, "startTffMirror() enter." + "ip=" + GlobalData.CURRENT_SELECTED_IP);
        long cur_time = SystemClock.uptimeMillis();
        if ((cur_time - per_play_time) < 1500) {
            return;
        }

        per_play_time = SystemClock.uptimeMillis();
        String ip = GlobalData.CURRENT_SELECTED_IP;
        ClientApplication.getInstance().udpService.sendMirrorPlay2(ip);
        TFFLogUtil.d(TAG, "startTffMirror() exit.");
    }

    public void startRemotrControl() {
        String ip = GlobalData.CURRENT_SELECTED_IP;

        if (!TextUtils.isEmpty(ip)) {
            ClientApplication.getInstance().udpService.sendRemoteControlStart2(ip, 0);
        }
    }

    public void startServerApp(String appPkgName) {
        String ip = GlobalData.CURRENT_SELECTED_IP;

        if (!TextUtils.isEmpty(ip)) {
            ClientApplication.getInstance().udpService.sendStartAppPackage(ip, appPkgName);
        }
    }

    /**
     * Returns 1 without a receiver and 2 for a null container. The receiver-screen layout is
     * inflated and added to the caller's container, and the SDK and running flags are set. Only
     * then are the player's views bound and the play command sent.
     */
    public int startServerScreenPlay(LinearLayout layout_screencontrol_container) {
        int rstCode = 0;//正常情况。
        /*获取接收端IP。*/
        String ip = GlobalData.CURRENT_SELECTED_IP;
        TFFLogUtil.e(TAG, "startServerScreenPlay() enter :ip=" + ip);
        if (TextUtils.isEmpty(ip)) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "startServerScreenPlay() failed, rstCode=" + rstCode + ",cause by:ip=" + ip);
            return rstCode;
        }

        if (layout_screencontrol_container == null) {
            rstCode = 2;
            TFFLogUtil.e(TAG, "startServerScreenPlay() failed, rstCode=" + rstCode + ",cause by:" +
                    "(linearLayout == null)");
            return rstCode;
        }
        LayoutInflater inflater = (LayoutInflater) ClientApplication.getInstance().getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.subview_server_screen, null);
        layout_screencontrol_container.addView(relativeLayout);

        GlobalData.g_server_screen_play_by_sdk = 1;
        GlobalData.tag_screencontrol_running = 1;
        ClientApplication.getInstance().udpService.getScreenPlayer().initViews(relativeLayout);
        ClientApplication.getInstance().udpService.sendServerScreenPlay2(ip);
        return rstCode;
    }

    /**
     * Returns 1 without a receiver and 2 when the snapshot server fails to start. The listener is
     * registered with that server before the command is sent, so it is in place before the
     * snapshot is requested.
     */
    public int startSnapshot(int snapType, NetBusCallback snapshotListener) {
        int rstCode = 0;  // 正常情况
        boolean serverStartedSuccess = false;
        //获取接收端IP。
        String ip = GlobalData.CURRENT_SELECTED_IP;
        if (TextUtils.isEmpty(ip)) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "startTffSnapshot() failed, rstCode=" + rstCode + ",cause by:ip=" + ip);
            return rstCode;
        }
        // 注册监听
        serverStartedSuccess = WebServerManager.getInstance().startSnapServer(snapshotListener);
        if (!serverStartedSuccess) {
            rstCode = 2;
            TFFLogUtil.e(TAG, "startTffSnapshot() call startSnapServer(snapshotListener) failed. serverStartedSuccess=" + serverStartedSuccess
                    + ",snapshotListener=" + snapshotListener);
            return rstCode;
        }
        // 发送截屏命令
        ClientApplication.getInstance().udpService.sendSnapshotCmd2(ip, snapType);
        return rstCode;
    }

    /**
     * Recording stops before the MediaProjection is released, and each step runs only if its
     * service exists.
     */
    public void stopMediaProjection() {
        Log.d(TAG, "stopMediaProjection() enter.");
        if (null != ClientApplication.getInstance().udpService) {
            ClientApplication.getInstance().udpService.stopRecording();
        }
        if (null != ClientApplication.getInstance().screenRecordService) {
            ClientApplication.getInstance().screenRecordService.stopMediaProjection();
        }
        Log.d(TAG, "stopMediaProjection() exit.");
    }

    public void stopMirror() {
        TFFLogUtil.d(TAG, "stopTffMirror() enter.");
        // The receiver is told first, then any waiting thread is woken, then recording and
        // projection are released.
        ClientApplication.getInstance().udpService.sendMirrorStop2();
        synchronized (StopLockObject.getInstance()) {
            StopLockObject.getInstance().setLockFlag(1);
            StopLockObject.getInstance().notify();
        }
        stopMediaProjection();//真正释放资源
        TFFLogUtil.d(TAG, "stopTffMirror() exit.");
    }

    /**
     * Returns 1 without a receiver. Otherwise the stop is sent before the local player thread
     * stops, and both flags are cleared last.
     */
    public int stopServerScreenPlay() {
        int rstCode = 0;//正常情况。
        /*获取接收端IP。*/
        String ip = GlobalData.CURRENT_SELECTED_IP;
        if (TextUtils.isEmpty(ip)) {
            rstCode = 1;
            TFFLogUtil.e(TAG, "stopServerScreenPlay() failed, rstCode=" + rstCode + ",cause by:ip=" + ip);
            return rstCode;
        }

        /*发送停止命令。*/
        ClientApplication.getInstance().udpService.sendServerScreenStop2(ip);
        /*停止播放。*/
        ClientApplication.getInstance().udpService.getScreenPlayer().stopThread2();

        GlobalData.g_server_screen_play_by_sdk = 0;
        GlobalData.tag_screencontrol_running = 0;

        return rstCode;
    }

    public int stopSnapshot() {
        // Always returns 0 and has no receiver check.
        WebServerManager.getInstance().stopSnapServer();
        return 0;
    }

    public void updateDataWhenWifiConnected(Context context) {
        TFFLogUtil.e(TAG, "updateDataWhenWifiConnected() enter.");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        //本地IP值。
        String localIp = intToIp(wifiInfo.getIpAddress());
        //本地wifi名称。
        GlobalData.CURRENT_WIFI_SSID = getWIFISSID(context);
        GlobalData.LOCAL_IP = (localIp == null) ? GlobalData.CURRENT_WIFI_SSID : localIp;
        if (GlobalData.LOCAL_IP != null) {
            int last_dot_pos = GlobalData.LOCAL_IP.lastIndexOf(".");
            GlobalData.LOCAL_IP_SUFFIX = Integer.parseInt(GlobalData.LOCAL_IP.substring(last_dot_pos + 1));
        }

        TFFLogUtil.e(TAG, "updateDataWhenWifiConnected() exit. GlobalData.CURRENT_WIFI_SSID="
                + GlobalData.CURRENT_WIFI_SSID + ",GlobalData.LOCAL_IP=" + GlobalData.LOCAL_IP +
                ",GlobalData.LOCAL_IP_SUFFIX=" + GlobalData.LOCAL_IP_SUFFIX);
    }

    /**
     * Clears the SSID, the device list and the selected receiver, so methods that check the
     * selection do nothing until a new connect.
     */
    public void updateDataWhenWifiDisconnected() {
        TFFLogUtil.e(TAG, "updateDataWhenWifiDisconnected() enter.");
        GlobalData.CURRENT_WIFI_SSID = null;
        GlobalData.clearDevices();
        GlobalData.setCurrentSelectedIp(null);
        TFFLogUtil.e(TAG, "updateDataWhenWifiDisconnected() exit.");
    }

}
