/*
 * Holds process-wide static state: a table of receivers keyed by IP, the selected receiver and its
 * TCP flag, a stored history of connected IPs, screen and network settings, and the phone's
 * display name. addDevice fills the table and ranks each entry by its place in the IP history;
 * removeOldDevice drops entries whose last response is older than their timeout and notifies
 * HandlerManager. Getters such as getDevice, getCompatibleId and getReceiverType read the entry
 * for CURRENT_SELECTED_IP. Bit helpers unpack config bytes and ints, and gHandler shows toasts and
 * relays the pull-play timeout.
 */
package com.torsavel.mobile.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.bean.PlayAVEntity;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.ui.dialog.PullPlayMirrorDialogActivity;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogS;
import com.torsavel.mobile.utils.QualityListener;
import com.torsavel.mobile.utils.SpUtils;
import com.torsavel.mobile.utils.TFFLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GlobalData {
    public static PlayAVEntity playAVEntity = new PlayAVEntity();

    public static String lastTipDevName;
    public static int DEVICE_DPI_v2 = 0;
    public static String DEVICE_NAME;
    public static String DEVICE_OS_VERSION;

    public static String LOCAL_IP;
    public static String CURRENT_WIFI_SSID;
    public static int LOCAL_IP_SUFFIX = 0;

    public static final int CHART_MODE = 0;
    public static final int LIST_MODE = 1;
    public static final int AUDIO_MODE = 2;

    public static int PINCODE = 1;
    public static String PINCODE_STR = "";

    public static int receiver_AppointFrameInterval = 0;
    public static int cur_AppointWidth = 0;
    public static int cur_AppointHeight = 0;
    public static int pre_AppointWidth = 0;
    public static int pre_AppointHeight = 0;

    public static int REALSIZE_WIDTH = 0;
    public static int REALSIZE_HEIGHT = 0;
    public static int RECORD_WIDTH = 0;
    public static int RECORD_HEIGHT = 0;
    public static int SERVER_REMOTE_WIDTH = 1920;
    public static int SERVER_REMOTE_HEIGHT = 1080;

    public static Context AliveActivity=null;
    public static boolean isGiveupHostPermissionDialogActivityOn = false;

    public static String CURRENT_SELECTED_IP;
    public static boolean isDeviceConnected = false;
    public static boolean isWiFiConnected=false;
    public static boolean isTipedIncompatible=false;

    public static byte g_compatibleId = 0;

    public static boolean isServerScreenNewActivityOn = false;

    public static int g_server_screen_listen_port = 0;
    public static int g_server_screen_width = 0;
    public static int g_server_screen_height = 0;
    public static int g_server_screen_mode = 0;
    public static int g_server_screen_play_by_sdk = 0;
    public static int receiver_atv = 0;

    public static byte receiver_has_AppointSenderWH = 0;
    public static byte receiverOrientation = 0;
    public static byte cur_receiverScreenCount = 0;
    public static byte pre_receiverScreenCount = 0;

    /**
     * Values of receiverType; getReceiverType() also returns 0, the PC value, when the selected
     * device is unknown.
     */
    public static final byte AN_RECEIVER = 1;
    public static final byte PC_RECEIVER = 0;

    public static int last_action_type = 0;
    public static long last_action_click_time = 0;
    public static boolean isClickedCheckUpdate = false;

    public static byte pc_config = 0;
    public static int pc_hide_accept = 0;

    public static int adjust_bitrate = 0;
    public static int poornet_reconnbegin = 3000;
    public static int poornet_reconninterval = 1000;
    public static int poornet_reconntimeout = 2000;
    public static int poornet_playtimeout = 15000;

    public static int receiver_request_iframe = 0;

    public static int receiver_windows_width = 0;
    public static int receiver_windows_height = 0;

    public static int tag_opgl_v1_thread_run = 0;
    public static int tag_opgl_v2_thread_run = 0;
    public static int tag_camera_running = 0;
    public static int tag_screencontrol_running = 0;
    public static int screencontrol_surface_type = 0;

    /**
     * Read and written through setFuncPlayIp and getFuncPlayIp, which hold
     * AppStatusManager.statusLock rather than func_play_ip_lock.
     */
    public static String func_play_ip = "0.0.0.0";
    public static Lock func_play_ip_lock = new ReentrantLock();

    public static int receiverPlayStatus = 0;

    public static final byte APP_SYS_TYPE = 2;

    /**
     * Receivers keyed by IP string. Every single call on the map in this class holds
     * deviceMapLock, but iterating the view that getDevices returns does not.
     */
    private static ConcurrentHashMap<String, DeviceInfo> deviceMap = new ConcurrentHashMap<String, DeviceInfo>();
    private static Lock deviceMapLock = new ReentrantLock();
    public static final boolean isEverytimeLaunchTipUpdate = false;
    public static Bitmap screen_pic_bmp = null;  //截屏图片;
    public static boolean isInFront = false;

    public static boolean isGetDeviceTimeoutByThread = false;// 是否接收超时，更新接收机设备时超时判断;

    public static int sceenSegId = 0; //屏幕分块Id;
    public static Lock sceenSegId_lock = new ReentrantLock();

    /**
     * 1 means TCP is supported; setCurrentSelectedIp and updateByNewIp reset it from the chosen
     * device's protocolConfig.
     */
    private static byte tag_support_tcp = 1;
    private static Lock tag_support_tcp_lock = new ReentrantLock();

    public static boolean is_PadDevice = false;

    public static String ANY_IP = "0.0.0.0";

    /**
     * IPs from the stored history, oldest first; null until updateConnectedIpList first runs,
     * which addDevice triggers.
     */
    private static List<String> connectedIpList = null;

    public static int APP_VERSION_CODE;
    public static String APP_VERSION_NAME;

    public static List<String> appFilterList=null;

    public static int tag_support_phone_control = 0;

    public static QualityListener touchDataHandler=null;

    public static void setFuncPlayIp(String ip) {
        AppStatusManager.statusLock.lock();
        func_play_ip = ip;
        AppStatusManager.statusLock.unlock();
    }

    public static String getFuncPlayIp() {
        AppStatusManager.statusLock.lock();
        String ip = GlobalData.func_play_ip;
        AppStatusManager.statusLock.unlock();

        return ip;

    }

    /**
     * A null or empty ip, or an empty table, gives null; otherwise the map lookup gives the entry
     * or null when the IP is absent.
     */
    public static DeviceInfo getDevice(String ip)
    {
        DeviceInfo info = null;
        if (ip != null && !ip.isEmpty()) {
            deviceMapLock.lock();
            int sz = deviceMap.size();
            deviceMapLock.unlock();

            if (sz > 0) {
                deviceMapLock.lock();
                info = deviceMap.get(ip);
                deviceMapLock.unlock();
            }
        }
        return info;
    }

    /**
     * Returns "" when the device or its name is missing.
     */
    public static String getDeviceName(String ip)
    {
        DeviceInfo device = getDevice(ip);
        String devname = null;
        if (device != null) {
            devname = device.devname;
        }
        if (devname == null) {
            devname = "";
        }

        // 设备名变化时，重新请求设备信息;
        if (!devname.equals(lastTipDevName)) {
            lastTipDevName = devname;
            // The info request goes to CURRENT_SELECTED_IP, not to ip. Since lastTipDevName starts
            // null, the first call always gets here, even for ""; when udpService is null the name
            // is still remembered but nothing is sent.
            if (ClientApplication.getInstance().udpService != null) {
                TFFLogUtil.e("broadcast_debug","getDeviceName() before call udpService.sendGetDeviceInfoCmd() lastTipDevName=" + lastTipDevName
                        + ",devname=" + devname + ",CURRENT_SELECTED_IP=" + CURRENT_SELECTED_IP);
                ClientApplication.getInstance().udpService.sendGetDeviceInfoCmd(CURRENT_SELECTED_IP);
            }
        }
        return devname;
    }

    /**
     * Gives "Name(ip)" when a name is known, else the bare ip, which may itself be null.
     */
    public static String getDeviceNameOrIp(String ip)
    {
        DeviceInfo device = getDevice(ip);
        if (device != null && device.devname != null) {
            return device.devname + "(" + ip + ")";
        }
        return ip;
    }

    /**
     * An unknown selected device reads as 7, the highest value getIsIncompatible still treats as
     * compatible.
     */
    public static byte getCompatibleId()
    {
        byte compatibleId;
        DeviceInfo device = getDevice(GlobalData.CURRENT_SELECTED_IP);
        if (device != null) {
            compatibleId = device.compatibleId;
        } else
        {
            compatibleId = 7;
        }

        return compatibleId;
    }

    /**
     * 0 when the selected device is unknown, which equals PC_RECEIVER.
     */
    public static byte getReceiverType()
    {
        DeviceInfo device = getDevice(GlobalData.CURRENT_SELECTED_IP);
        if (device != null) {
            return device.receiverType;
        }
        return 0;
    }

    /**
     * Returns the map's live values view, not a copy. The lock covers only fetching it, so later
     * iteration sees adds and removals made meanwhile, without ConcurrentModificationException.
     */
    public static Collection<DeviceInfo> getDevices()
    {
        deviceMapLock.lock();
        Collection<DeviceInfo> values = deviceMap.values();
        deviceMapLock.unlock();

        return values;
    }

    /**
     * Copies the values under the lock and sorts the copy by sortFlag, highest first. addDevice
     * sets sortFlag to the IP's index in the oldest-first history, so with history A,B,C the order
     * is C (2), B (1), A (0), then devices never connected (-1).
     */
    public static List<DeviceInfo> getDevices_bak()
    {
        List<DeviceInfo> deviceList = null;
        deviceMapLock.lock();
        Collection<DeviceInfo> values = deviceMap.values();
        deviceList=new ArrayList<DeviceInfo>(values);
        // 将设备列表排序;
        Collections.sort(deviceList,new DeviceSortComparator());
        deviceMapLock.unlock();

        return deviceList;
    }

    /**
     * Raw Comparator that orders by sortFlag, descending. Equal flags give 0, and since
     * Collections.sort is stable, those devices keep their map order.
     */
    private static class DeviceSortComparator implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            DeviceInfo t1=(DeviceInfo)o1;
            DeviceInfo t2=(DeviceInfo)o2;

            int sortFlag1 = t1.sortFlag;
            int sortFlag2 = t2.sortFlag;

            int result =0;
            if(sortFlag1 > sortFlag2){
                result=-1;
            }else if(sortFlag1 < sortFlag2){
                result=1;
            }

            return result;
        }

    }


    /**
     * Creates or updates the entry for ip: an existing entry is read under the lock, its fields
     * are set outside it, and the same object is put back.
     */
    public static void addDevice(String devname,String ip,long responseTime,byte isUsePinCode,byte receiverConfig
            ,byte receiverType,byte compatibleId,byte connectTimeOut,int protocolConfig, byte[] pincodeBytes, int isSupportAuth) {
        DeviceInfo info;
        deviceMapLock.lock();
        info = deviceMap.get(ip);
        deviceMapLock.unlock();

        if (info == null) {
            info = new DeviceInfo(ip, responseTime);
        }
        // An empty name is stored as null, which getDeviceName then shows as "" and
        // getDeviceNameOrIp skips.
        if (devname == null || devname.isEmpty()) {
            devname = null;
        }

        // Loads the history on first use, since indexOf below needs a non-null list.
        if(connectedIpList==null){
            GlobalData.updateConnectedIpList();
        }

        // A timeout of 4 or less, negative bytes included, becomes 16; removeOldDevice reads it as
        // seconds.
        if(connectTimeOut <= 4){
            connectTimeOut = 16;
        }

        info.responseTime = responseTime;
        info.devname = devname;
        info.isUsePinCode = isUsePinCode;
        info.receiverConfig = receiverConfig;
        // PINCODE is 0 when the device does not use a pin, else the entry's INI_PINCODE.
        info.PINCODE = (isUsePinCode==0)?0:info.INI_PINCODE;
        info.receiverType = receiverType;
        info.compatibleId = compatibleId;
        info.androidDeviceConnectTimeOut = connectTimeOut;
        info.protocolConfig = protocolConfig;
        // -1 when the IP is not in the history, which sorts it last in getDevices_bak.
        int index = connectedIpList.indexOf(ip);
        info.sortFlag = index;
        info.pincodeBytes = pincodeBytes;
        info.isSupportAuth = isSupportAuth;

        deviceMapLock.lock();
        deviceMap.put(ip, info);
        deviceMapLock.unlock();

    }

    /**
     * Only refreshes the response time of a known device; an unknown IP is ignored, not added.
     */
    public static void addDevice(String ip,long responseTime)
    {
        DeviceInfo info;
        deviceMapLock.lock();
        info = deviceMap.get(ip);
        if(info!=null) {
            info.responseTime = responseTime;
        }
        deviceMapLock.unlock();
    }



    public static int getDeviceSize() {
        deviceMapLock.lock();
        int sz = deviceMap.size();
        deviceMapLock.unlock();
        return sz;
    }

    public static void clearDevices() {
        deviceMapLock.lock();
        deviceMap.clear();
        deviceMapLock.unlock();
    }

    /**
     * Walks the live view and removes each device whose last response is older than its timeout.
     * Returns 1 when one of the removed devices is CURRENT_SELECTED_IP, else 0.
     */
    public static int removeOldDevice()
    {
        long t = System.currentTimeMillis();

        Collection<DeviceInfo> values = GlobalData.getDevices();
        boolean isDisconnect = false;
        if (values != null && values.size() != 0) {
            for (DeviceInfo device : values) {
                long diffTime = t - device.responseTime;
                byte tmpTimeout = device.androidDeviceConnectTimeOut;

                // A timeout of 0 is read as 12 seconds and anything under 4 as 4, before
                // conversion to milliseconds.
                if (tmpTimeout == 0) {
                    tmpTimeout = 12;
                }

                if (4 > tmpTimeout) {
                    tmpTimeout = 4;
                }

                // Example: a timeout of 16 gives 16000 ms, so a device last heard 17000 ms ago is
                // dropped while one heard 15000 ms ago stays.
                if (diffTime > (tmpTimeout) * 1000) {
                    TFFLogUtil.e("devconn","removeOldDevice(" + device.ip + ") difftime=" + diffTime
                            + ",androidDeviceConnectTimeOut=" + tmpTimeout+", device.androidDeviceConnectTimeOut="+device.androidDeviceConnectTimeOut);
                    GlobalData.deviceMapLock.lock();
                    GlobalData.deviceMap.remove(device.ip);
                    GlobalData.deviceMapLock.unlock();
                    // Message 4264 is sent once for each removed device, with no delay.
                    HandlerManager.getInstance().sendEmptyMessageDelayed(4264, 0L);
                    // 当前连着的设备下线了;
                    String curip=GlobalData.CURRENT_SELECTED_IP;
                    if(curip!=null&&device.ip!=null&&device.ip.equals(curip)){
                        isDisconnect=true;
                    }
                }

            }
        }

        return isDisconnect?1:0;

    }

    /**
     * Every flag is a local 0, so the packed result is always 0.
     */
    public static byte getConfigByte() {
        byte tag_has_mobile_permission = (byte) 0;
        byte tag = (byte) 0;
        byte tag_enable_raw = (byte) 0;
        byte tag_isgiveuphostpermissiondialogactivityon = (byte) 0;
        tag_has_mobile_permission = (byte) 0;
        byte tag_yuv_video_pt = (byte) 0;
        byte tag_enable_cc = (byte) 0;
        byte tag_viewsurface = (byte) 0;
        byte tag_eglcontext = (byte) 0;

        return (byte) ((((((((((tag_has_mobile_permission << 7) | (tag << 6))
                | (tag_enable_raw << 5)) | (tag_isgiveuphostpermissiondialogactivityon << 4))
                | (tag_has_mobile_permission << 3)) | (tag_yuv_video_pt << 2))
                | (tag_enable_cc << 1)) | (tag_viewsurface)) | (tag_eglcontext)));
    }

    /**
     * Returns bit tag of b, counting from 0 at the least significant end; a tag outside 0..7 gives
     * 0. Example: for b = 0b00000100, tag 2 gives 1 and tag 3 gives 0. The & 1 discards
     * sign-extended bits, so negative bytes work too.
     */
    public static byte getConfigBit(byte b, int tag) {
        if (tag > 7 || tag < 0) {
            return (byte) 0;
        }
        return (byte) ((b >> tag) & 1);

    }

    /**
     * Returns -1 when the selected device is unknown and 0 when its isSupportAuth is not 1.
     * Otherwise it stores actionType in last_action_type, sends the auth-check command through
     * udpService and returns 1.
     */
    public static int checkMirrorAuth(int actionType){

        Log.i("GlobalData_test","checkMirrorAuth enter, actionType= " + actionType + ", GlobalData.CURRENT_SELECTED_IP  = " + GlobalData.CURRENT_SELECTED_IP);
        DeviceInfo device = GlobalData.getDevice(GlobalData.CURRENT_SELECTED_IP);
        if(null == device) {
            return -1;
        }
        else {
            if(device.isSupportAuth != 1) {
                return 0;
            }
            else {
                last_action_type = actionType;
                ClientApplication.getInstance().udpService.sendCommand(TffConstant.AUTH_CMD_CHECK_AUTH);
                Log.i("GlobalData_test","checkMirrorAuth exit, actionType= " + actionType+", result = 1");
                return 1;
            }
        }
    }

    /**
     * Always true, whatever device is passed, null included.
     */
    public static boolean isIgnorePincode(DeviceInfo device) {
        return true;
    }
    /**
     * True only when the selected device's compatibleId is above 7. Because byte is signed, values
     * from 0x80 up are negative and count as compatible.
     */
    public static boolean getIsIncompatible()
    {
        byte compatibleId=getCompatibleId();
        return (compatibleId > 7);
    }


    /**
     * Low six bits, 0 to 63.
     */
    public static byte getCompatibleVersionId(byte b)
    {
        return (byte)(b&0x3F);
    }

    /**
     * Low two bits, 0 to 3.
     */
    public static byte getMovieType(byte b)
    {
        return (byte)(b&0x3);
    }

    /**
     * Top two bits, 0 to 3. Masking with 0xff first stops sign extension, so (byte) 0xC5 gives 3.
     */
    public static byte getReceiverType(byte b)
    {
        return (byte)((b&0xff)>>>6);
    }

    /**
     * Advances the segment id under its lock. Starting from 0, calls return 1, 2, ..., 1000, then
     * 0, 1 and so on, so values stay within 0..1000.
     */
    public static int getSceenSegId()
    {
        int tmp_sceenSegId = 0;

        sceenSegId_lock.lock();
        sceenSegId++;
        if (1000 < sceenSegId) {
            sceenSegId = 0;
        }
        tmp_sceenSegId = sceenSegId;
        sceenSegId_lock.unlock();


        return tmp_sceenSegId;
    }

    public static byte get_tag_support_tcp()
    {
        tag_support_tcp_lock.lock();
        byte getResult = tag_support_tcp;
        tag_support_tcp_lock.unlock();

        return getResult;
    }

    public static void set_tag_support_tcp(byte value)
    {
        tag_support_tcp_lock.lock();
        tag_support_tcp = value;
        tag_support_tcp_lock.unlock();
    }

    /**
     * At least 5000; with the default poornet_reconntimeout of 2000 it returns 5000.
     */
    public static int getPoornetConntimeout()
    {
        return Math.max(poornet_reconntimeout, 5*1000);
    }

    /**
     * Stores the selection and saves it as a string, so null is saved as "null". A non-empty ip is
     * moved to the newest end of the IP history; an empty or null ip instead marks no device
     * connected.
     */
    public static void setCurrentSelectedIp(String ip)
    {
        CURRENT_SELECTED_IP=ip;
        SpUtils.setParam("spkey_last_selected_ip",""+ip);
        if(!TextUtils.isEmpty(ip)) saveConnectedIp(ip);
        else GlobalData.isDeviceConnected=false;
        byte ip_tag_support_tcp = 1;

        DeviceInfo device = getDevice(ip);
        if(device != null) {
            int byteIndex = 0;
            // The TCP flag is bit 0 of the first byte that ByteUtils.int2Bytes returns for
            // protocolConfig; an unknown device keeps the default 1.
            ip_tag_support_tcp = getProtocolConfigOfPos(device.protocolConfig, byteIndex);
            TFFLogUtil.d("GlobalData","support_tcp  from device  ip = " + ip + " , m_tag_support_tcp = " + ip_tag_support_tcp);
        }
        set_tag_support_tcp(ip_tag_support_tcp);
        TFFLogUtil.e("GlobalData","after setCurrentSelectedIp --  ip = " + ip + " , m_tag_support_tcp = " + ip_tag_support_tcp+", who="+LogS.whoCalledMe(2));

    }

    /**
     * Recomputes only the TCP flag for ip, as setCurrentSelectedIp does, without changing the
     * selection or the history.
     */
    public static void updateByNewIp(String ip)
    {
        byte ip_tag_support_tcp = 1;

        DeviceInfo device = getDevice(ip);
        if(device != null) {
            int byteIndex = 0;
            ip_tag_support_tcp = getProtocolConfigOfPos(device.protocolConfig, byteIndex);
        }
        TFFLogUtil.e("GlobalData","after updateByNewIp --  ip = " + ip + " , m_tag_support_tcp = " + ip_tag_support_tcp);
        set_tag_support_tcp(ip_tag_support_tcp);

    }

    /**
     * 获取protocolConfig_val的第n位(第0位到第31位)
     * @param protocolConfig_val;
     * @param n;
     * @return byte;
     */
    public static byte getProtocolConfigOfPos(int protocolConfig_val,int n) {

        // n selects byte n / 8 of int2Bytes' output and bit n % 8 within it; for example n = 10
        // reads bit 2 of bytes[1]. An n outside 0..31 returns 0.
        byte[] bytes = ByteUtils.int2Bytes(protocolConfig_val);
        byte config=0;
        if ((n >= 0) && (n < 8)) {
            config = GlobalData.getConfigBit(bytes[0], n);
            return config;

        } else if ((n >= 8) && (n < 16)) {
            n = n - 8;
            config = GlobalData.getConfigBit(bytes[1], n);
            return config;

        } else if ((n >= 16) && (n < 24)) {
            n = n - 16;
            config = GlobalData.getConfigBit(bytes[2], n);
            return config;

        } else if ((n >= 24) && (n < 32)) {
            n = n - 24;
            config = GlobalData.getConfigBit(bytes[3], n);
            return config;

        }
        return config;
    }


    /**
     * The history is stored as IPs each followed by "a", such as "AaBa"; split drops the trailing
     * empty piece. Arrays.asList gives a fixed-size list, so it can be read but not grown. An
     * empty setting gives an empty list.
     */
    public static void updateConnectedIpList(){
        String tmp=SpUtils.getParam("spkey_connected_ip_list","");
        if(!TextUtils.isEmpty(tmp)){
            String[] sa=tmp.split("a");
            connectedIpList=Arrays.asList(sa);
        }else{
            connectedIpList = new ArrayList<String>();
        }
    }

    /**
     * Moves ip to the newest end of the history and keeps at most four entries. Example: saving E
     * into "AaBaCaDa" drops A and gives "BaCaDaEa"; saving B into "AaBaCa" gives "AaCaBa".
     */
    public static void saveConnectedIp(String ip){
        String tmp=SpUtils.getParam("spkey_connected_ip_list","");
        String newTmp="";
        if(!TextUtils.isEmpty(tmp)){

            tmp = tmp.replace(ip+"a","");
            // 记录过多时丢弃最早的一个;
            String[] split = tmp.split("a");
            if(split.length>=4){
                int indexa=tmp.indexOf("a");
                tmp=tmp.substring(indexa+1);
            }
            newTmp = tmp;
        }
        newTmp += ip + "a";
        SpUtils.setParam("spkey_connected_ip_list",newTmp);
        updateConnectedIpList();
    }

    /**
     * Uses the stored name, or brand and model when none is stored. It caps the name at 48 bytes
     * of the default charset, then at 16 characters, all under mobile_devname_lock.
     */
    public static String getMobileDevName()
    {
        byte[] sb_bytes = new byte[48];

        String devnameStr = "";

        mobile_devname_lock.lock();
        devnameStr = SpUtils.getParam("spkey_mobile_devname");
        if(TextUtils.isEmpty(devnameStr)){
            String brand = Build.BRAND;//品牌
            String model = Build.MODEL;//型号
            devnameStr = brand + " " + model;
        }

        byte[] tmpbytes = devnameStr.getBytes();
        if (tmpbytes.length > 48) {
            System.arraycopy(tmpbytes, 0, sb_bytes, 0, 48);
            devnameStr = new String(sb_bytes);
            devnameStr = devnameStr.trim();
        }

        int tmpoffset = 0;
        if (devnameStr.length() > 16) {
            tmpoffset = 16;
            devnameStr = devnameStr.substring(0, tmpoffset);
        }

        mobile_devname_lock.unlock();

        return devnameStr;
    }

    /**
     * Cuts the name to 16 characters before storing it, the same cap getMobileDevName applies.
     */
    public static void setMobileDevName(String devnameStr)
    {
        mobile_devname_lock.lock();

        int tmpoffset = devnameStr.length();
        if (devnameStr.length() > 16) {
            tmpoffset = 16;
            devnameStr = devnameStr.substring(0, tmpoffset);
        }

        SpUtils.setParam("spkey_mobile_devname", devnameStr);

        mobile_devname_lock.unlock();
    }

    /**
     * Declared after the methods that use it; static fields are initialised before any static
     * method of the class runs.
     */
    public static Lock mobile_devname_lock = new ReentrantLock();

    /**
     * True only when pc_hide_accept is not 1 and spkey_support_accept_pull_play is 1; every other
     * combination gives false.
     */
    public static boolean isUserAcceptPullPlay()
    {
        boolean isAccept = false;
        //用户选择在投屏时，接收PC
        int support_accept_pull_play = SpUtils.getParam("spkey_support_accept_pull_play", 0);

        if((GlobalData.pc_hide_accept == 1) || (support_accept_pull_play != 1))
        {
            isAccept = false;
        }
        else if (support_accept_pull_play == 1)   //1 允许接受pc端的投屏请求
        {
            isAccept = true;
        }

        return isAccept;
    }

    /**
     * A receiver's pull-play request: accept 1 accepts it at once, anything else asks the user in
     * PullPlayMirrorDialogActivity, which 4257 closes after the wait.
     */
    public static void pullPlayMirrorDialogActivity(int accept)
    {
        if (accept == 1) {
            ClientApplication.getInstance().udpService.acceptPullPlay();
            return;
        }
        Context context = ClientApplication.getInstance().getApplicationContext();
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        Intent intent = new Intent(context, PullPlayMirrorDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The 30-second timeout arrives at gHandler, which relays it to HandlerManager.
        gHandler.sendEmptyMessageDelayed(What.MSG_PULLPLAY_WAIT_TIMEOUT, 30 * 1000);
    }

    /**
     * Returns 0 when overlay drawing is allowed and 1 when it is not. It stores the opposite
     * sense, 1 or 0, under spkey_has_float_permission.
     */
    public static int checkHasCanDrawOverlaysPermission() {

        boolean has = Settings.canDrawOverlays(ClientApplication.getInstance().getApplicationContext());
        SpUtils.setParam("spkey_has_float_permission", has==true?1:0);
        return has ? 0 : 1;
    }


    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that first initialises GlobalData.
     */
    public static Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        switch (msg.what) {

                case What.TOAST_BY_RECEIVER:
                    // Shows msg.obj as text; a null obj appears as "null".
                    Toast.makeText(ClientApplication.getInstance().getApplicationContext(),""+msg.obj,Toast.LENGTH_SHORT).show();
                    break;

                case What.MSG_PULLPLAY_WAIT_TIMEOUT:
                    Log.i("gHandler","case What.MSG_PULLPLAY_WAIT_TIMEOUT:");
                    HandlerManager.getInstance().sendEmptyMessage(What.MSG_PULLPLAY_WAIT_TIMEOUT);
                    break;

            }
        }
    };

}
