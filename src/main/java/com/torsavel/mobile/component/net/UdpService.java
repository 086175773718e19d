/*
 * A started Service that carries every exchange with the selected receiver. onCreate opens a
 * broadcast UDP socket, starts one thread that reads datagrams and one that drains
 * mouseTouchQueue, and then registers the instance with ClientApplication. Outgoing commands are
 * framed by writeHeader and queued on the command channel through CmdInfoPool and
 * ClientCmdTcpThreadMgr, but only while that channel is connected; the discovery probe, the old
 * connect request and raw packets go over UDP instead. Replies from UDP and from the second
 * channel meet in handleCmd, which updates GlobalData and AppStatusManager and posts What
 * messages. The shared cmdIndex numbers every command in the order it is framed.
 */
package com.torsavel.mobile.component.net;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.CmdInfo;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.bean.MouseTouchInfo;
import com.torsavel.mobile.common.ActivityTracker;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.common.AppStatusManager.EnumAppStatus;
import com.torsavel.mobile.common.CmdInfoPool;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.common.What;
import com.torsavel.mobile.component.play.ServerScreenController;
import com.torsavel.mobile.component.play.VideoRecordThread;
import com.torsavel.mobile.file.LittleEndian;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.ui.activity.MirrorActivity;
import com.torsavel.mobile.ui.dialog.GiveupHostPermissionDialogActivity;
import com.torsavel.mobile.utils.SpUtils;
import com.torsavel.mobile.utils.TFFLogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The SDK's link to the receiver: UDP discovery (and the connect request of receivers below
 * compatibleId 6), the TCP command channel (tcpThreadMgr, 7889) and the second channel
 * (TcpClient, 7890). Every command is the 13-byte header FF, responseUserId(2), cmdId(2),
 * cmdIndex(2), data length(4), status, flag, then its data, little endian; the receiver answers
 * with the same cmdId and its status, which handleCmd turns into What codes for HandlerManager.
 */
public class UdpService extends Service {
    private static final String TAG = "UdpService";

    // Command ids, each with the data it carries. Replies carry the same id.
    private static final int CMD_DISCOVERY = 100;        // probe: phone name / reply: the discovery record
    private static final int CMD_CONNECT = 101;          // needReply(1), pincode(8), phone name
    private static final int CMD_CHECK_PINCODE = 102;    // pincode
    private static final int CMD_DISCONNECT = 103;
    private static final int CMD_STOP_ALL = 104;
    private static final int CMD_DEVICE_INFO = 162;      // reply: width(4), height(4), name
    private static final int CMD_MOVIE_PLAY = 110;       // mediaType(1), http port(2), file name
    private static final int CMD_MOVIE_PAUSE = 111;
    private static final int CMD_MOVIE_RESUME = 112;
    private static final int CMD_MOVIE_STOP = 113;
    private static final int CMD_MOVIE_POS = 114;        // position(4)
    private static final int CMD_MOVIE_VOL_ADD = 115;    // step(4)
    private static final int CMD_MOVIE_VOL_SUB = 116;
    private static final int CMD_MEDIA_VOL = 117;        // type(1): 0 get, 1 set; volume(4) / reply: volume(4)
    private static final int CMD_PHOTO_SCALE = 118;      // scale, focusX, focusY (float, 4 each)
    private static final int CMD_IMAGE_ROTATE = 119;     // rotation(4)
    private static final int CMD_DOCUMENT_PLAY = 120;    // http port(2), size(8), page/date(8), file name
    private static final int CMD_CAMERA_PHOTO_PLAY = 121; // http port(2), file name
    private static final int CMD_CAMERA_PHOTO_STOP = 122;
    private static final int CMD_REMOTE_CONTROL_START = 130; // mode(4) / reply: max vol, cur vol, width, height (4 each)
    private static final int CMD_REMOTE_CMD = 131;       // cmd, arg1, arg2 (4 each)
    private static final int CMD_INPUT = 132;            // text
    private static final int CMD_MOUSE_TOUCH = 133;      // x, y (float), action(4), isClickEvent(4), eventTime(8)
    private static final int CMD_SERVER_SCREEN_TOUCH = 134; // the 72-byte touch packet
    private static final int CMD_GET_APPS = 140;         // reply: package names, one a line
    private static final int CMD_START_APP = 141;        // package name
    private static final int CMD_SNAPSHOT = 150;         // snapType(1), snap server port(2)
    private static final int CMD_MIRROR_PLAY = 160;      // record width(4), height(4) / reply: mirror stream port(2)
    private static final int CMD_MIRROR_STOP = 161;
    private static final int CMD_SERVER_SCREEN_PLAY = 163; // reply: port(2), width(4), height(4), data format(1): 0 pictures, 1 H.264
    private static final int CMD_SERVER_SCREEN_STOP = 164;
    private static final int CMD_CAMERA_STATUS = 170;    // status(4)
    private static final int CMD_MICROPHONE_STATUS = 171; // status(4)
    private static final int CMD_SMALLBALL_UI = 172;     // type(1), up, down, left, right, length, width (4 each)
    private static final int CMD_AUTH = 173;             // auth command(1), action type(4)
    private static final int CMD_LOCK_HOST = 174;        // type(1), six values (4 each)
    private static final int CMD_PULL_PLAY_DIALOG = 180; // pincode(4)
    private static final int CMD_PULL_PLAY_REQUEST = 181; // from the receiver
    private static final int CMD_PULL_PLAY_REPLY = 182;  // reply(4): 1 accept, 2 refuse
    private static final int CMD_GIVEUP_HOST_REQUEST = 183; // from the receiver: ip3, ip4, zkLock, zkHost (4 each), title

    /** The UDP port receivers listen on: discovery, the old connect request, touch pad packets. */
    private static final int DISCOVERY_PORT = 7888;
    /** Setting: where the discovery probe goes; unset means the LAN broadcast address. */
    private static final String SPKEY_DISCOVERY_IP = "spkey_discovery_ip";
    /**
     * How long refreshDevices waits, after sending the probe, for receiveUdp to add the replies
     * before it judges the device list.
     */
    private static final long DISCOVERY_WAIT_MS = 1000;

    /**
     * Holds at most 64 pending touches, shared by every instance because it is static;
     * drainTouches takes them in arrival order and sends each one as a framed command.
     */
    public static BlockingQueue<MouseTouchInfo> mouseTouchQueue = new ArrayBlockingQueue<>(64);
    /**
     * Uptime in milliseconds of the last call to updateLastActiveTime; it is static, so every
     * instance shares it.
     */
    private static long lastActiveTime = 0;

    public ClientCmdTcpThreadMgr tcpThreadMgr;
    private TcpClient tcpClient;
    private DatagramSocket udpSocket;
    private ServerScreenController screenPlayer;
    private SocketChannel mirrorChannel;
    private VideoRecordThread recordThread;
    private Thread touchThread;
    /**
     * The sequence number that writeHeader increments before writing it, so the first command
     * carries 1; as a short it wraps from 32767 to -32768.
     */
    private short cmdIndex = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both channel objects are created before any thread starts, because releaseResources and
        // the send paths use them without a null check.
        tcpThreadMgr = new ClientCmdTcpThreadMgr();
        tcpClient = new TcpClient();
        try {
            udpSocket = new DatagramSocket();
            udpSocket.setBroadcast(true);
        } catch (IOException e) {
            // On failure udpSocket stays null, so the receive loop ends as soon as it starts.
            TFFLogUtil.e(TAG, "onCreate() cannot open the UDP socket, e=" + e);
        }
        // The receive loop blocks in receive; closing the socket in releaseResources makes that
        // call throw, which ends the loop.
        new Thread(this::receiveUdp, "UdpService-udp").start();
        // The thread is kept so that releaseResources can interrupt it while it waits in take.
        touchThread = new Thread(this::drainTouches, "UdpService-touch");
        touchThread.start();
        // Publishes this instance so that other components can reach it; onDestroy clears the
        // reference only if it still points here.
        ClientApplication.getInstance().udpService = this;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        // The check keeps the destruction of an older instance from clearing a newer one that has
        // already registered.
        if (ClientApplication.getInstance().udpService == this) {
            ClientApplication.getInstance().udpService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so binding to it yields no interface.
        return null;
    }

    public static void sendMessageToHandler(Message msg) {
        HandlerManager.getInstance().sendMessage(msg);
    }

    /**
     * Uses uptime, not wall-clock time, so changes to the system clock do not shift it.
     */
    public static void updateLastActiveTime() {
        lastActiveTime = SystemClock.uptimeMillis();
    }

    public ServerScreenController getScreenPlayer() {
        // Created on first use and then reused, so the server-screen reply in handleCmd configures
        // and starts the same object that later callers get.
        if (screenPlayer == null) {
            screenPlayer = new ServerScreenController();
        }
        return screenPlayer;
    }

    public void releaseResources() {
        // Teardown order: closing the socket ends receiveUdp, the interrupt ends drainTouches, and
        // then the capture, both TCP channels and the web server are stopped before the device is
        // marked disconnected.
        if (udpSocket != null) {
            udpSocket.close();
        }
        if (touchThread != null) {
            touchThread.interrupt();
        }
        stopRecording();
        tcpThreadMgr.disconnectCurrent();
        tcpClient.disconnect();
        WebServerManager.getInstance().stopServerOnDisconnect();
        GlobalData.isDeviceConnected = false;
    }

    // ---------------------------------------------------------------- discovery and connection

    /** Sends the probe; after DISCOVERY_WAIT_MS posts 4208 when a receiver answered, else 4236. */
    public void refreshDevices() {
        // Runs on its own thread, because the wait below must not block the caller.
        new Thread(() -> {
            byte[] name = GlobalData.getMobileDevName().getBytes(StandardCharsets.UTF_8);
            byte[] probe = command(CMD_DISCOVERY, name);
            try {
                udpSocket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(discoveryAddress()), DISCOVERY_PORT));
                Thread.sleep(DISCOVERY_WAIT_MS);
            } catch (IOException | InterruptedException e) {
                TFFLogUtil.e(TAG, "refreshDevices() failed, e=" + e);
            }
            // Only the size of the device list is checked after the wait, not whether this
            // particular probe got an answer.
            sendMessageToHandler(message(GlobalData.getDeviceSize() > 0 ? What.GET_DEVICE_LIST_OK : What.GET_DEVICE_LIST_TIMEOUT_BY_THREAD));
        }, "UdpService-discovery").start();
    }

    private static String discoveryAddress() {
        // An address saved in settings takes precedence over the address computed from the
        // network.
        String ip = SpUtils.getParam(SPKEY_DISCOVERY_IP, "");
        if (TextUtils.isEmpty(ip)) {
            List<String> local = ActivityTracker.getLocalIpAddresses();
            // Without a saved address, the probe goes to the broadcast address derived from the
            // first local address, or to the limited broadcast address when the device has no
            // local address.
            ip = local.isEmpty() ? "255.255.255.255" : ActivityTracker.getBroadcastAddress(local.get(0));
        }
        return ip;
    }

    /** Replies to the probe fill the device list; other UDP replies are commands. */
    private void receiveUdp() {
        // One buffer serves every datagram, so each branch below copies what it needs before the
        // next receive overwrites it.
        byte[] buf = new byte[2048];
        while (udpSocket != null && !udpSocket.isClosed()) {
            // A fresh packet each time, because receive sets a packet's length to the size of the
            // datagram it got, and a reused packet would cap later datagrams at that size.
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udpSocket.receive(packet);
            } catch (IOException e) {
                break;
            }
            String ip = packet.getAddress().getHostAddress();
            byte[] data = packet.getData();
            // Anything that does not start with the 0xFF marker, or is shorter than the 13-byte
            // header, is ignored.
            if (data[0] != (byte) 0xFF || packet.getLength() < 13) {
                continue;
            }
            // The cmdId sits at header offset 3 and is two bytes long.
            if (LittleEndian.readInt(data, 3, 2) == CMD_DISCOVERY) {
                // The discovery record follows the header: 17 fixed bytes (four single bytes, a
                // 4-byte int, an 8-byte pincode and one more byte), then the device name filling
                // the rest. slice makes reads start at the record's first byte.
                ByteBuffer rec = ByteBuffer.wrap(data, 13, packet.getLength() - 13).slice().order(ByteOrder.LITTLE_ENDIAN);
                byte isUsePinCode = rec.get();
                byte receiverConfig = rec.get();
                // One byte carries both the receiver type and the compatible version id;
                // GlobalData splits it.
                byte typeAndCompat = rec.get();
                byte connectTimeOut = rec.get();
                int protocolConfig = rec.getInt();
                byte[] pincodeBytes = new byte[8];
                rec.get(pincodeBytes);
                // get returns a signed byte, so a value of 0xFF arrives here as -1.
                int isSupportAuth = rec.get();
                byte[] devname = new byte[rec.remaining()];
                rec.get(devname);
                // The local wall-clock time is recorded as the moment this device was seen.
                GlobalData.addDevice(new String(devname, StandardCharsets.UTF_8), ip, System.currentTimeMillis(), isUsePinCode,
                        receiverConfig, GlobalData.getReceiverType(typeAndCompat), GlobalData.getCompatibleVersionId(typeAndCompat),
                        connectTimeOut, protocolConfig, pincodeBytes, isSupportAuth);
            } else {
                // The copy is trimmed to the datagram's length, so handleCmd gets its own array
                // and the shared buffer can take the next datagram.
                handleCmd(Arrays.copyOf(data, packet.getLength()), packet.getLength(), ip);
            }
        }
    }

    /** Opens both TCP channels to ip and sends the connect request with pincode ("" for none). */
    public void openTcpSocketAndConnect(String ip, String pincode) {
        // Connecting blocks for up to the poor-network timeout, so it runs off the caller's
        // thread.
        new Thread(() -> {
            // The command channel is opened first, and the second channel is opened only if that
            // succeeded; 0 means success for both.
            int rst = tcpThreadMgr.connect(ip, GlobalData.getPoornetConntimeout());
            if (rst == 0) {
                rst = tcpClient.openClientSocket3(ip, GlobalData.getPoornetConntimeout());
            }
            if (rst != 0) {
                TFFLogUtil.e(TAG, "openTcpSocketAndConnect() failed, ip=" + ip + ", rst=" + rst);
                Message msg = message(What.MOBILE_DEV_CONNECT_FAILED);
                // Here arg1 is 1 for a socket-level failure, whereas a connect refused by the
                // receiver reaches the handler with the receiver's own status in arg1.
                msg.arg1 = 1;
                sendMessageToHandler(msg);
                return;
            }
            // The receiver's answer arrives as a CMD_CONNECT reply, which handleCmd turns into
            // success, a pincode request or a failure.
            send(ip, CMD_CONNECT, connectData(pincode));
        }, "UdpService-connect").start();
    }

    private static byte[] connectData(String pincode) {
        byte[] name = GlobalData.getMobileDevName().getBytes(StandardCharsets.UTF_8);
        // Layout: a needReply byte set to 1, the pincode in UTF-8 padded with zeros or cut to
        // exactly 8 bytes, then the phone name. For example, "1234" becomes its four bytes
        // followed by four zero bytes.
        return ByteBuffer.allocate(9 + name.length).put((byte) 1)
                .put(Arrays.copyOf(pincode.getBytes(StandardCharsets.UTF_8), 8)).put(name).array();
    }

    /** The connect request over UDP, for receivers below compatibleId 6; needReply 1 asks for an answer. */
    public void sendMobieDevConnectNeedReply2(String ip, int needReply) {
        // Reuses the TCP request layout with an empty pincode, which leaves 8 zero bytes, then
        // overwrites the leading needReply byte.
        byte[] data = connectData("");
        data[0] = (byte) needReply;
        byte[] request = command(CMD_CONNECT, data);
        try {
            // Sent straight over UDP to the discovery port, so it does not depend on the command
            // channel being open.
            udpSocket.send(new DatagramPacket(request, request.length, InetAddress.getByName(ip), DISCOVERY_PORT));
        } catch (IOException e) {
            TFFLogUtil.e(TAG, "sendMobieDevConnectNeedReply2() failed, e=" + e);
        }
    }

    public void sendCheckPincode2Connect(String ip, String pincode) {
        // The pincode goes as bare UTF-8, without the 8-byte padding used by the connect request.
        send(ip, CMD_CHECK_PINCODE, pincode.getBytes(StandardCharsets.UTF_8));
    }

    public void sendDisconnectCmd(String ip) {
        send(ip, CMD_DISCONNECT, new byte[0]);
    }

    /** Leaves the channels to the old receiver when the selection moves elsewhere, then selects the new one. */
    public void changeSelectedIp(String oldIp, String newIp) {
        // Channels are torn down only when an old selection exists and differs from the new one;
        // selecting the same ip again keeps them open.
        if (!TextUtils.isEmpty(oldIp) && !oldIp.equals(newIp)) {
            tcpThreadMgr.disconnect(oldIp);
            tcpClient.closeClientSocket3(oldIp);
            GlobalData.isDeviceConnected = false;
            AppStatusManager.setAppStatusIp(EnumAppStatus.free, GlobalData.ANY_IP);
        }
        GlobalData.setCurrentSelectedIp(newIp);
    }

    public void sendGetDeviceInfoCmd(String ip) {
        send(ip, CMD_DEVICE_INFO, new byte[0]);
    }

    public void sendStopAllNotify2(String ip) {
        send(ip, CMD_STOP_ALL, new byte[0]);
        // The app status goes back to free as soon as the command is queued, without waiting for
        // the receiver's reply.
        AppStatusManager.setAppStatusIp(EnumAppStatus.free, GlobalData.ANY_IP);
    }

    // ---------------------------------------------------------------- media

    public void sendMoviePlay2(int mediaType, String ip, String fileName) {
        // mediaType 2 means music and 3 means photo; any other value is treated as video.
        EnumAppStatus playing = mediaType == 2 ? EnumAppStatus.playing_music : mediaType == 3 ? EnumAppStatus.playing_photo : EnumAppStatus.playing_video;
        AppStatusManager.setAppStatusIp(playing, ip);
        // The play entity records what is being played before the command goes out.
        GlobalData.playAVEntity.movieType = mediaType;
        GlobalData.playAVEntity.display_name = fileName;
        byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
        // Data layout: the type byte, the web server port cut to 2 bytes, then the file name,
        // which is 3 + name length bytes in all.
        send(ip, CMD_MOVIE_PLAY, le(3 + name.length).put((byte) mediaType)
                .putShort((short) WebServerManager.getInstance().getServerPort()).put(name).array());
    }

    public void sendMoviePause2() {
        // Pause, resume, stop and position go to the ip stored with the app status, which
        // sendMoviePlay2 set; the volume and photo-scale commands go to CURRENT_SELECTED_IP
        // instead.
        send(AppStatusManager.getAppStatusIp(), CMD_MOVIE_PAUSE, new byte[0]);
    }

    public void sendMovieResume2() {
        send(AppStatusManager.getAppStatusIp(), CMD_MOVIE_RESUME, new byte[0]);
    }

    public void sendMovieStop2() {
        EnumAppStatus s = AppStatusManager.getAppStatus();
        // Only a playing or played state moves to its stopping counterpart, for example
        // played_photo to stoping_photo, and anything that is not music or photo counts as video;
        // the stop command is sent whatever the state.
        if (AppStatusManager.isPlayedMedia() || AppStatusManager.isPlayingMedia()) {
            AppStatusManager.setAppStatus2(s == EnumAppStatus.playing_music || s == EnumAppStatus.played_music ? EnumAppStatus.stoping_music
                    : s == EnumAppStatus.playing_photo || s == EnumAppStatus.played_photo ? EnumAppStatus.stoping_photo : EnumAppStatus.stoping_video);
        }
        send(AppStatusManager.getAppStatusIp(), CMD_MOVIE_STOP, new byte[0]);
    }

    public void sendMoviePos2(int position) {
        send(AppStatusManager.getAppStatusIp(), CMD_MOVIE_POS, le(4).putInt(position).array());
    }

    public void sendMovieVoladd2(int step) {
        send(GlobalData.CURRENT_SELECTED_IP, CMD_MOVIE_VOL_ADD, le(4).putInt(step).array());
    }

    public void sendMovieVolsub2() {
        send(GlobalData.CURRENT_SELECTED_IP, CMD_MOVIE_VOL_SUB, new byte[0]);
    }

    public void sendMediaVolSetting2(int type, int volume) {
        // Five bytes: the type (0 to get, 1 to set) and then the volume.
        send(GlobalData.CURRENT_SELECTED_IP, CMD_MEDIA_VOL, le(5).put((byte) type).putInt(volume).array());
    }

    public void sendPhotoPlay(float scale, float focusX, float focusY) {
        // Three little-endian floats, 12 bytes in all.
        send(GlobalData.CURRENT_SELECTED_IP, CMD_PHOTO_SCALE, le(12).putFloat(scale).putFloat(focusX).putFloat(focusY).array());
    }

    public void sendStartAppRotation(String ip, int rotation) {
        send(ip, CMD_IMAGE_ROTATE, le(4).putInt(rotation).array());
    }

    public void sendDocumentPlay2(String ip, String fileName, long size, long modifyDate) {
        byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
        // 18 bytes come before the name: the port (2), the size (8) and the date (8).
        send(ip, CMD_DOCUMENT_PLAY, le(18 + name.length).putShort((short) WebServerManager.getInstance().getServerPort())
                .putLong(size).putLong(modifyDate).put(name).array());
    }

    /** Serves the photo and asks the receiver to show it. */
    public void sendCameraPhotoPlay2(String ip, String path) {
        // The file is served before the receiver is told about it; if serving fails, the failure
        // is posted and no command is sent.
        if (!WebServerManager.getInstance().startServer(path)) {
            sendMessageToHandler(message(What.CAMERA_PHOTO_PLAY_FAILED));
            return;
        }
        // Only the part after the last '/' is sent, so "/sdcard/DCIM/a.jpg" becomes "a.jpg", and a
        // path with no slash is sent whole.
        byte[] name = path.substring(path.lastIndexOf('/') + 1).getBytes(StandardCharsets.UTF_8);
        send(ip, CMD_CAMERA_PHOTO_PLAY, le(2 + name.length).putShort((short) WebServerManager.getInstance().getServerPort())
                .put(name).array());
    }

    public void sendCameraPhotoStop2(String ip) {
        send(ip, CMD_CAMERA_PHOTO_STOP, new byte[0]);
    }

    // ---------------------------------------------------------------- remote control, apps, snapshot

    public void sendRemoteControlStart2(String ip, int mode) {
        send(ip, CMD_REMOTE_CONTROL_START, le(4).putInt(mode).array());
    }

    public void sendServerScreenRemoteCmd2(String ip, int cmd, int arg1, int arg2) {
        send(ip, CMD_REMOTE_CMD, le(12).putInt(cmd).putInt(arg1).putInt(arg2).array());
    }

    public void sendInputCmd2(String ip, String text) {
        send(ip, CMD_INPUT, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The server-screen touch packet, as a command on the command channel. */
    public void sendDocumentHeader(String ip, byte[] packet) {
        // The packet becomes the data of a framed command, unlike sendRawCmdBytes, which sends it
        // without a header.
        send(ip, CMD_SERVER_SCREEN_TOUCH, packet);
    }

    /** Bytes as they are (the touch pad packet) on the command channel. */
    public void sendRawCmdBytes(String ip, byte[] packet) {
        CmdInfo cmd = CmdInfoPool.allocateCmdInfo();
        // Same guard as the framed send: without a connected command channel the pooled entry goes
        // back to the pool and nothing is sent.
        if (cmd == null || ClientCmdTcpThreadMgr.isConnected() == 0) {
            CmdInfoPool.freeCmdInfo(cmd);
            return;
        }
        cmd.dst_ip.append(ip);
        // Copied as is with no header, so pack_len is the packet length alone.
        System.arraycopy(packet, 0, cmd.data, 0, packet.length);
        cmd.pack_len = packet.length;
        ClientCmdTcpThreadMgr.sendCmd2(cmd);
    }

    /** Bytes as they are (the touch pad packet) in one datagram to the receiver's UDP port. */
    public void send(String ip, byte[] packet) {
        try {
            // One datagram to the receiver's UDP port, outside the command channel.
            udpSocket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(ip), DISCOVERY_PORT));
        } catch (IOException e) {
            TFFLogUtil.e(TAG, "send() failed, ip=" + ip + ", e=" + e);
        }
    }

    /** Sends what the mouse pad and the input field put on mouseTouchQueue. */
    private void drainTouches() {
        // The loop ends only when the thread is interrupted while it waits in take; an interrupt
        // that arrives during a send leaves the flag set, so the next take throws.
        while (true) {
            MouseTouchInfo info;
            try {
                info = mouseTouchQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            // 24 bytes: x and y as floats, action and isClickEvent as ints, then eventTime as a
            // long.
            send(GlobalData.CURRENT_SELECTED_IP, CMD_MOUSE_TOUCH, le(24).putFloat(info.x).putFloat(info.y)
                    .putInt(info.action).putInt(info.isClickEvent).putLong(info.eventTime).array());
            // The entry goes back to the pool once its values have been copied into the command.
            CmdInfoPool.freeMouseTouchInfo(info);
        }
    }

    public void sendGetApps2(String ip) {
        send(ip, CMD_GET_APPS, new byte[0]);
    }

    public void sendStartAppPackage(String ip, String packageName) {
        send(ip, CMD_START_APP, packageName.getBytes(StandardCharsets.UTF_8));
    }

    public void sendSnapshotCmd2(String ip, int snapType) {
        // Three bytes: the snapType, then the port that getSnapServerPort reports, cut to 2 bytes.
        send(ip, CMD_SNAPSHOT, le(3).put((byte) snapType).putShort((short) WebServerManager.getInstance().getSnapServerPort()).array());
    }

    // ---------------------------------------------------------------- mirror and server screen

    public void sendMirrorPlay2(String ip) {
        // With an empty ip, nothing is changed and nothing is sent.
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        AppStatusManager.setAppStatusIp(EnumAppStatus.playing_mirror, ip);
        // The record resolution is refreshed before its width and height are written into the
        // request.
        ClientApplication.getInstance().updateRecordResolution();
        // Capture does not start here; it starts once the receiver's CMD_MIRROR_PLAY reply brings
        // the stream port to handleCmd.
        send(ip, CMD_MIRROR_PLAY, le(8).putInt(GlobalData.RECORD_WIDTH).putInt(GlobalData.RECORD_HEIGHT).array());
    }

    public void requestMirror(String ip) {
        sendMirrorPlay2(ip);
    }

    public void sendMirrorStop2() {
        // The status moves to stoping_mirror before sending, and the command goes to the ip stored
        // with the app status.
        AppStatusManager.setAppStatus2(EnumAppStatus.stoping_mirror);
        send(AppStatusManager.getAppStatusIp(), CMD_MIRROR_STOP, new byte[0]);
    }

    public void stopMirror() {
        sendMirrorStop2();
        // The local capture stops at once, without waiting for the receiver to confirm.
        stopRecording();
    }

    /** Opens the mirror stream to the port the receiver answered and starts the capture on it; 0 on success. */
    private synchronized int startRecording(String ip, int port) {
        // Stopping first, under the same monitor as stopRecording, leaves at most one capture
        // thread and one stream open at a time.
        stopRecording();
        try {
            mirrorChannel = SocketChannel.open(new InetSocketAddress(ip, port));
        } catch (IOException e) {
            TFFLogUtil.e(TAG, "startRecording() failed, ip=" + ip + ", port=" + port + ", e=" + e);
            // A failed connect returns 1, which handleCmd turns into status 1 and reports as
            // STOP_MIRROR.
            return 1;
        }
        recordThread = new VideoRecordThread(mirrorChannel);
        recordThread.start();
        return 0;
    }

    /** Ends the capture and closes the mirror stream. */
    public synchronized void stopRecording() {
        // The thread is stopped before the channel is closed, and both fields are cleared, so a
        // second call does nothing.
        if (recordThread != null) {
            recordThread.stopRecord();
            recordThread = null;
        }
        if (mirrorChannel != null) {
            try {
                mirrorChannel.close();
            } catch (IOException e) {
                TFFLogUtil.e(TAG, "stopRecording() failed, e=" + e);
            }
            mirrorChannel = null;
        }
    }

    public void sendServerScreenPlay2(String ip) {
        send(ip, CMD_SERVER_SCREEN_PLAY, new byte[0]);
    }

    public void sendServerScreenStop2(String ip) {
        send(ip, CMD_SERVER_SCREEN_STOP, new byte[0]);
    }

    // ---------------------------------------------------------------- status relays and the receiver's requests

    public void sendCameraStatusChange2(String ip, int status) {
        send(ip, CMD_CAMERA_STATUS, le(4).putInt(status).array());
    }

    public void sendMicrophoneStatus2(String ip, int status) {
        send(ip, CMD_MICROPHONE_STATUS, le(4).putInt(status).array());
    }

    public void sendSmallBallUiEventCmd2(byte type, int up, int down, int left, int right, int length, int width) {
        send(GlobalData.CURRENT_SELECTED_IP, CMD_SMALLBALL_UI, le(25).put(type).putInt(up).putInt(down).putInt(left)
                .putInt(right).putInt(length).putInt(width).array());
    }

    /** An auth command (TffConstant.AUTH_CMD_*) for the action in GlobalData.last_action_type. */
    public void sendCommand(int authCmd) {
        send(GlobalData.CURRENT_SELECTED_IP, CMD_AUTH, le(5).put((byte) authCmd).putInt(GlobalData.last_action_type).array());
    }

    public void sendLockHostCommand(byte type, int ip3, int ip4, int zkLock, int zkHost, int arg5, int arg6) {
        send(GlobalData.CURRENT_SELECTED_IP, CMD_LOCK_HOST, le(25).put(type).putInt(ip3).putInt(ip4).putInt(zkLock)
                .putInt(zkHost).putInt(arg5).putInt(arg6).array());
    }

    public void sendPullPlayDialog(int pincode) {
        send(GlobalData.CURRENT_SELECTED_IP, CMD_PULL_PLAY_DIALOG, le(4).putInt(pincode).array());
    }

    public void sendPullPlayReply(int reply) {
        send(GlobalData.CURRENT_SELECTED_IP, CMD_PULL_PLAY_REPLY, le(4).putInt(reply).array());
    }

    /** Accepts the receiver's pull-play request and starts mirroring through MirrorActivity. */
    public void acceptPullPlay() {
        sendPullPlayReply(1);
        Intent intent = new Intent(ClientApplication.getInstance().getApplicationContext(), MirrorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ClientApplication.getInstance().getApplicationContext().startActivity(intent);
    }

    // ---------------------------------------------------------------- what the receiver sends

    /** A command from the second channel (the whole read buffer; the header gives its length). */
    public void onCmdBytes(byte[] buffer, String ip) {
        // Buffers that do not start with the 0xFF marker are ignored.
        if (buffer[0] == (byte) 0xFF) {
            handleCmd(buffer, ip);
        }
    }

    public void handleCmd(byte[] cmd, String ip) {
        // The length comes from the header: 13 plus the 4-byte data length at offset 7, so a data
        // length of 8 gives 21.
        handleCmd(cmd, 13 + LittleEndian.readInt(cmd, 7, 4), ip);
    }

    public void handleCmd(byte[] cmd, int length, String ip) {
        int cmdId = LittleEndian.readInt(cmd, 3, 2);
        // The status byte is read signed, so values above 127 arrive negative and fall into the
        // failure branches.
        int status = cmd[11];
        // The data view starts at offset 13 and is clamped to zero length when length is below 13;
        // slice makes reads start at the data's first byte, in little-endian order.
        ByteBuffer data = ByteBuffer.wrap(cmd, 13, Math.max(0, length - 13)).slice().order(ByteOrder.LITTLE_ENDIAN);
        TFFLogUtil.d(TAG, "handleCmd() cmdId=" + cmdId + ", status=" + status + ", ip=" + ip);
        Message msg;
        switch (cmdId) {
            case CMD_CONNECT:
            case CMD_CHECK_PINCODE:
                // Status 0 means connected and carries the screen width and height; 1 asks for a
                // pincode; any other status is a failure, with the status in arg1.
                if (status == 0) {
                    GlobalData.isDeviceConnected = true;
                    GlobalData.g_server_screen_width = data.getInt();
                    GlobalData.g_server_screen_height = data.getInt();
                    msg = message(What.MOBILE_DEV_CONNECT_SUCCESS);
                } else if (status == 1) {
                    msg = message(What.MOBILE_DEV_CONNECT_NEED_PINCODE);
                } else {
                    msg = message(What.MOBILE_DEV_CONNECT_FAILED);
                    msg.arg1 = status;
                }
                sendMessageToHandler(msg);
                break;
            case CMD_DEVICE_INFO: {
                GlobalData.g_server_screen_width = data.getInt();
                GlobalData.g_server_screen_height = data.getInt();
                byte[] name = new byte[data.remaining()];
                data.get(name);
                // The name fills the rest of the data, and it is stored only when the ip is
                // already in the device list.
                DeviceInfo device = GlobalData.getDevice(ip);
                if (device != null) {
                    device.devname = new String(name, StandardCharsets.UTF_8);
                }
                break;
            }
            case CMD_MOVIE_PLAY:
                // On success, playing_music moves to played_music and playing_photo to
                // played_photo; any other state becomes played_video. On failure the status
                // returns to free.
                if (status == 0) {
                    EnumAppStatus s = AppStatusManager.getAppStatus();
                    AppStatusManager.setAppStatus2(s == EnumAppStatus.playing_music ? EnumAppStatus.played_music
                            : s == EnumAppStatus.playing_photo ? EnumAppStatus.played_photo : EnumAppStatus.played_video);
                } else {
                    AppStatusManager.setAppStatus2(EnumAppStatus.free);
                }
                // For example, status 2 posts VIDEONAME_TOO_LONG, status 10 posts the lock-mode
                // refusal by way of playResult, and status 5 posts STOP_MOVIE.
                playResult(status, message(What.START_MOVIE), status == 2 ? What.VIDEONAME_TOO_LONG : What.STOP_MOVIE);
                break;
            case CMD_MOVIE_PAUSE:
                sendMessageToHandler(message(What.PAUSE_MOVIE));
                break;
            case CMD_MOVIE_RESUME:
                sendMessageToHandler(message(What.RESUME_MOVIE));
                break;
            case CMD_MOVIE_STOP:
                AppStatusManager.setAppStatus2(EnumAppStatus.free);
                sendMessageToHandler(message(What.STOP_MOVIE));
                break;
            case CMD_MOVIE_POS:
                msg = message(What.UPDATE_POS_UI);
                // The position is boxed into obj as an Integer.
                msg.obj = data.getInt();
                sendMessageToHandler(msg);
                break;
            case CMD_MOVIE_VOL_ADD:
            case CMD_MOVIE_VOL_SUB:
            case CMD_MEDIA_VOL:
                msg = message(What.GET_MEDIA_VOL_SUCCESS);
                // All three volume replies carry the resulting volume as a 4-byte int, passed on
                // in arg1.
                msg.arg1 = data.getInt();
                sendMessageToHandler(msg);
                break;
            case CMD_PHOTO_SCALE:
                msg = message(What.UPDATE_PHOTOSCALE);
                // Read in order: scale, focusX, focusY.
                msg.obj = new Float[]{data.getFloat(), data.getFloat(), data.getFloat()};
                sendMessageToHandler(msg);
                break;
            case CMD_DOCUMENT_PLAY:
                // 1 no document viewer, 2 cannot parse it, 3 no memory, else it cannot be created
                playResult(status, message(What.DOCUMENT_PLAY_READY), status == 1 ? What.DOCUMENT_PLAY_NO_WPS : status == 2 ? What.DOCUMENT_PLAY_RECEIVER_PARSER_DOC_ERR : status == 3 ? What.DOCUMENT_PLAY_NO_MEMORY : What.DOCUMENT_PLAY_CREATE_ERROR);
                break;
            case CMD_CAMERA_PHOTO_PLAY:
                playResult(status, message(What.CAMERA_PLAY_OK), What.CAMERA_PHOTO_PLAY_FAILED);
                break;
            case CMD_CAMERA_PHOTO_STOP:
                sendMessageToHandler(message(What.CAMERA_PHOTO_STOP));
                break;
            case CMD_REMOTE_CONTROL_START: {
                // Both volumes go into the bundle, and the remote screen size goes into
                // GlobalData; all four are read before the status is checked.
                Bundle bundle = new Bundle();
                bundle.putInt("max_vol_value", data.getInt());
                bundle.putInt("cur_vol_value", data.getInt());
                GlobalData.SERVER_REMOTE_WIDTH = data.getInt();
                GlobalData.SERVER_REMOTE_HEIGHT = data.getInt();
                msg = message(What.REMOTE_CONTROL_READY);
                msg.setData(bundle);
                playResult(status, msg, What.MSG_DISABLE_REMOTE_CONTROL);
                break;
            }
            case CMD_GET_APPS: {
                byte[] text = new byte[data.remaining()];
                data.get(text);
                List<String> apps = new ArrayList<>();
                // One package name per line; empty lines and names in appFilterList are skipped,
                // and if none remain GET_APPS_FAILED is posted with an empty list in obj.
                for (String app : new String(text, StandardCharsets.UTF_8).split("\n")) {
                    if (!app.isEmpty() && (GlobalData.appFilterList == null || !GlobalData.appFilterList.contains(app))) {
                        apps.add(app);
                    }
                }
                msg = message(apps.isEmpty() ? What.GET_APPS_FAILED : What.GET_APPS_SUCCESS);
                msg.obj = apps;
                sendMessageToHandler(msg);
                break;
            }
            case CMD_SNAPSHOT:
                sendMessageToHandler(message(4225));
                break;
            case CMD_MIRROR_PLAY:
                // The port is read unsigned: the bytes A0 9C make getShort return -25440, and
                // masking gives 40096. If the stream cannot be opened, the reply is treated as
                // status 1.
                if (status == 0 && startRecording(ip, data.getShort() & 0xFFFF) != 0) {
                    status = 1;
                }
                // Success leaves played_mirror; any failure, including a failed stream, leaves
                // free.
                AppStatusManager.setAppStatus2(status == 0 ? EnumAppStatus.played_mirror : EnumAppStatus.free);
                playResult(status, message(What.START_MIRROR), What.STOP_MIRROR);
                break;
            case CMD_MIRROR_STOP:
                AppStatusManager.setAppStatus2(EnumAppStatus.free);
                sendMessageToHandler(message(What.STOP_MIRROR));
                break;
            case CMD_SERVER_SCREEN_PLAY:
                if (status == 0) {
                    // The reply carries the port (2 bytes), width (4), height (4) and a
                    // data-format byte, read in that order.
                    GlobalData.g_server_screen_listen_port = data.getShort() & 0xFFFF;
                    GlobalData.g_server_screen_width = data.getInt();
                    GlobalData.g_server_screen_height = data.getInt();
                    getScreenPlayer().setDataFormat(data.get());
                    if (getScreenPlayer().openSocket2(ip, GlobalData.g_server_screen_listen_port, GlobalData.getSceenSegId()) != 0) {
                        break; // openSocket2 has posted 4235
                    }
                    getScreenPlayer().startThreads();
                }
                playResult(status, message(What.SERVER_SCREEN_READY), What.SERVER_NOT_ALLOW);
                break;
            case CMD_SERVER_SCREEN_STOP:
                sendMessageToHandler(message(What.SERVER_SCREEN_STOP));
                break;
            case CMD_PULL_PLAY_REQUEST:
                // Runs on GlobalData.gHandler and passes 1 or 0 according to isUserAcceptPullPlay.
                GlobalData.gHandler.post(() -> GlobalData.pullPlayMirrorDialogActivity(GlobalData.isUserAcceptPullPlay() ? 1 : 0));
                break;
            case CMD_GIVEUP_HOST_REQUEST: {
                // The intent is filled on this thread, but the activity is started on gHandler.
                final Intent intent = new Intent(ClientApplication.getInstance().getApplicationContext(),
                        GiveupHostPermissionDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Read in order: ip3, ip4, zkLock and zkHost, then the title fills the rest.
                intent.putExtra("dev_ip_3", data.getInt());
                intent.putExtra("dev_ip_4", data.getInt());
                intent.putExtra("dev_zk_lock", data.getInt());
                intent.putExtra("dev_zk_host", data.getInt());
                byte[] title = new byte[data.remaining()];
                data.get(title);
                intent.putExtra("dlg_title", new String(title, StandardCharsets.UTF_8));
                GlobalData.gHandler.post(() -> {
                    // The flag is set before the activity starts, so a request that arrives while
                    // it is set starts no second dialog.
                    if (!GlobalData.isGiveupHostPermissionDialogActivityOn) {
                        GlobalData.isGiveupHostPermissionDialogActivityOn = true;
                        ClientApplication.getInstance().getApplicationContext().startActivity(intent);
                    }
                });
                break;
            }
            default:
                // Unknown command ids are only logged.
                TFFLogUtil.e(TAG, "handleCmd() unknown cmdId=" + cmdId);
        }
    }

    /** Status 0 posts ok; 10 lock mode (4229), 11 the host is speaking (4230), 12 another refusal (4256), else failed. */
    private static void playResult(int status, Message ok, int failed) {
        // The success message itself is reused with a new what, so extras such as the
        // remote-control bundle travel with a refusal too; for example, status 11 posts
        // REFUSE_PLAY_BY_MASTER_PAPA_MODE.
        if (status != 0) {
            ok.what = status == 10 ? What.REFUSE_PLAY_BY_LOCK_MODE : status == 11 ? What.REFUSE_PLAY_BY_MASTER_PAPA_MODE : status == 12 ? What.REFUSE_PLAY_BY_SOME_REASON : failed;
        }
        sendMessageToHandler(ok);
    }

    // ---------------------------------------------------------------- framing

    private static Message message(int what) {
        // Message.obtain takes the message from the platform's shared pool instead of allocating a
        // new one.
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    /**
     * array() returns the whole backing array, so each caller's size must equal the bytes it puts;
     * a larger size would send trailing zeros.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Builds a complete command in a fresh array, for the datagrams that bypass the command pool.
     */
    private byte[] command(int cmdId, byte[] data) {
        byte[] cmd = new byte[13 + data.length];
        writeHeader(cmd, cmdId, data.length);
        System.arraycopy(data, 0, cmd, 13, data.length);
        return cmd;
    }

    private void writeHeader(byte[] cmd, int cmdId, int length) {
        cmd[0] = (byte) 0xFF;
        // responseUserId is always 0 in what this side sends.
        LittleEndian.writeInt(cmd, 1, 2, 0);
        LittleEndian.writeInt(cmd, 3, 2, cmdId);
        LittleEndian.writeInt(cmd, 5, 2, ++cmdIndex);
        LittleEndian.writeInt(cmd, 7, 4, length);
        // Status and flag are 0 in every request; only replies carry a status.
        cmd[11] = 0;
        cmd[12] = 0;
    }

    /** Queues one command for the command channel; dropped while no receiver is connected. */
    private void send(String ip, int cmdId, byte[] data) {
        CmdInfo cmd = CmdInfoPool.allocateCmdInfo();
        // A command is dropped without any report when the pool has no free entry or the command
        // channel is down.
        if (cmd == null || ClientCmdTcpThreadMgr.isConnected() == 0) {
            CmdInfoPool.freeCmdInfo(cmd);
            return;
        }
        // Data longer than the pooled buffer's room after the 13-byte header is cut, and the
        // header's length field gives the cut length, so the framing stays consistent.
        int length = Math.min(data.length, cmd.data.length - 13);
        writeHeader(cmd.data, cmdId, length);
        System.arraycopy(data, 0, cmd.data, 13, length);
        cmd.cmdId = (short) cmdId;
        // cmdIndex is read after writeHeader has incremented it, so it equals the index in the
        // header.
        cmd.cmdIndex = cmdIndex;
        cmd.dst_ip.append(ip);
        cmd.pack_len = 13 + length;
        ClientCmdTcpThreadMgr.sendCmd2(cmd);
    }
}
