/*
 * Builds, parses and sends framed command packets for file transfer. Each packet carries a 13-byte
 * header followed by the payload: a 0xFF marker, 2-byte responseUserId, 2-byte cmdId, 2-byte
 * cmdIndex, 4-byte payload length, a status byte and a flag byte. A request takes a fresh cmdIndex
 * from a shared counter. When a timeout is given, it also registers a ResponseFuture under that
 * index in responseTable, and SendProcessor.processResponse later looks it up and removes it.
 * Replies reuse a packet that toPacket built from a parsed request. Every send ends in sendPacket,
 * which copies the packet into a pooled CmdInfo and hands it to the application's command sender.
 */
package com.torsavel.mobile.file;

import android.util.Log;

import com.torsavel.mobile.bean.CmdInfo;
import com.torsavel.mobile.common.CmdInfoPool;
import com.torsavel.mobile.file.callback.ResponseCallback;
import com.torsavel.mobile.file.callback.ResponseFuture;
import com.torsavel.mobile.transfer.model.CommandPacket;
import com.torsavel.mobile.ui.ClientApplication;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 1. parse data to CmdInfo
 * 2. parse CmdInfo to CommandPacket
 * 3. sendRequest/sendReply with commandPacket
 */
public class FileCommandProc {


    /**
     * Shared by all requests; getAndIncrement gives each caller a distinct value even when several
     * threads send at once.
     */
    private static AtomicInteger nextCmdIndex = new AtomicInteger(1);

    /**
     * Pending requests keyed by cmdIndex. sendRequest adds an entry only when timeout > 0, and
     * SendProcessor.processResponse removes it when the matching reply arrives.
     */
    protected static final ConcurrentMap<Integer, ResponseFuture> responseTable =
            new ConcurrentHashMap<Integer, ResponseFuture>(256);

    public static ResponseFuture sendRequest(String remoteIp, int cmdId, byte[] data, int length, long timeout,
                                             ResponseCallback callBack, boolean onlySend) {
        CommandPacket request = new CommandPacket();
        // The cast keeps only the low 16 bits, so indices wrap: counter value 32768 becomes
        // -32768, and an index repeats after 65536 requests.
        short cmdIndex = (short) (nextCmdIndex.getAndIncrement());
        Log.d("FileCommandProc", "sendRequest -- cmdId = " + cmdId + " cmdIndex = " + cmdIndex);
        // Total size is header plus payload, e.g. a 34-byte payload gives packLen 47.
        request.packLen = 13 + length;
        // The packet starts with a 1024-byte buffer, so any payload over 1011 bytes gets a larger
        // array here.
        if (request.packLen > request.data.length) {
            request.data = new byte[request.packLen];
        }
        request.remoteIp = remoteIp;
        request.port = -1;
        request.responseUserId = 0;
        request.cmdId = cmdId;
        request.cmdIndex = cmdIndex;
        // Header bytes 0 to 12 are written here; status and flag start at zero for a request.
        request.data[0] = (byte) 0xFF;
        LittleEndian.writeInt(request.data, 1, 2, request.responseUserId);
        LittleEndian.writeInt(request.data, 3, 2, request.cmdId);
        LittleEndian.writeInt(request.data, 5, 2, request.cmdIndex);
        LittleEndian.writeInt(request.data, 7, 4, length);
        request.data[11] = 0;
        request.data[12] = 0;
        if (length > 0)
            System.arraycopy(data, 0, request.data, 13, length);

        ResponseFuture future = null;
        // The future is stored before sendPacket, so a reply that arrives quickly can already find
        // it. With timeout 0 nothing is registered, the callback is not used and null is returned.
        if (timeout > 0) {
            future = new ResponseFuture(remoteIp, cmdIndex, timeout, callBack);
            responseTable.put(Integer.valueOf(cmdIndex), future);
            Log.d("FileCommandProc", "sendRequest -- responseTable.put  cmdIndex = " + cmdIndex);
        }
        sendPacket(request);

        return future;
    }

    /**
     * Copies only the addressing fields of a parsed request. The data buffer stays fresh and
     * packLen stays 0, so sendReply must fill in the header and payload before sending.
     */
    public static CommandPacket toPacket(BaseCmdInfo cmdInfo) {
        CommandPacket request = new CommandPacket();
        request.remoteIp = cmdInfo.remoteIp;
        request.port = -1;
        request.cmdId = cmdInfo.cmdId;
        request.responseUserId = cmdInfo.responseUserId;
        request.cmdIndex = cmdInfo.cmdIndex;
        request.packLen = 0;
        return request;
    }

    /**
     * Reads the 13-byte header of a received packet, so data must hold at least 13 bytes. The
     * declared payload length plus 13 becomes packLen, and result simply mirrors the status byte.
     */
    public static BaseCmdInfo parseCmdInfo(int cmdId, byte[] data, String remoteIp) {
        BaseCmdInfo response = new BaseCmdInfo();

        response.cmdId = cmdId;
        response.cmdIndex = LittleEndian.readInt(data, 5, 2);
        response.responseUserId = LittleEndian.readInt(data, 1, 2);

        response.flag = data[12];
        response.packLen = LittleEndian.readInt(data, 7, 4) + 13;
        response.status = data[11];
        response.result = response.status;
        response.remoteIp = remoteIp;
        Log.d("FileCommandProc", "getBaseCmdInfo -- " + response.toString());
        return response;
    }

    /**
     * cmdId is 306
     */
    public static ResponseFuture sendNameRequest(String remoteIp, int fileId, String fileName, long timeout, ResponseCallback callBack) throws UnsupportedEncodingException {
        // The buffer has room for 100 bytes, but only the first 34 are sent: 2 bytes of fileId and
        // a 32-byte name field.
        byte[] data = new byte[2 + 32 + 66];
        LittleEndian.writeInt(data, 0, 2, fileId);
        //fileNameLen不超过32
        byte[] nameData = fileName.getBytes("UTF-8");
        // Names longer than 32 UTF-8 bytes are rejected with null and nothing is sent. Shorter
        // names leave the rest of the field zero: a 5-byte name fills bytes 2 to 6, and bytes 7 to
        // 33 stay 0.
        if (nameData.length > 32) return null;
        System.arraycopy(nameData, 0, data, 2, nameData.length);
        return sendRequest(remoteIp, 306, data, 34, timeout, callBack, false);
    }

    /**
     * Sends command 308 with a 2-byte fileId followed by validLength bytes of fileData. For
     * example, validLength 1000 gives a 1002-byte payload and packLen 1015, which still fits the
     * default buffer.
     */
    public static ResponseFuture sendDataRequest(String remoteIp, int fileId, byte[] fileData, int validLength, long timeout, ResponseCallback callBack) {
        int totalLength = 2 + validLength;
        byte[] data = new byte[totalLength];
        LittleEndian.writeInt(data, 0, 2, fileId);
        if (validLength > 0) {
            System.arraycopy(fileData, 0, data, 2, validLength);
        } else {
            // With no valid data only the fileId is sent.
            totalLength = 2;
        }
        return sendRequest(remoteIp, 308, data, totalLength, timeout, callBack, false);
    }

    /**
     * The packet's data buffer is not grown here, so dataLen must not exceed the buffer size minus
     * 13. cmdIndex and responseUserId come from the packet, which lets the peer match the reply to
     * its request.
     */
    public static void sendReply(CommandPacket response, int cmdId, int status, byte[] data, int dataLen, boolean onlySend) {
        response.cmdId = cmdId;
        response.packLen = 13 + dataLen;
        response.data[0] = (byte) 0xFF;
        LittleEndian.writeInt(response.data, 1, 2, response.responseUserId);
        LittleEndian.writeInt(response.data, 3, 2, response.cmdId);
        LittleEndian.writeInt(response.data, 5, 2, response.cmdIndex);
        LittleEndian.writeInt(response.data, 7, 4, dataLen);
        response.data[11] = (byte) status;
        response.data[12] = 0;

        if (dataLen > 0)
            System.arraycopy(data, 0, response.data, 13, dataLen);

        sendPacket(response);
    }

    /**
     * Sends command 302 with a 3-byte payload: the status byte first, then the 2-byte fileId.
     */
    public static void sendStop(String remoteIp, int status, int fileId, long timeout, ResponseCallback callBack) {
        byte[] data = new byte[3];
        data[0] = (byte) status;
        LittleEndian.writeInt(data, 1, 2, fileId);
        FileCommandProc.sendRequest(remoteIp, 302, data, 3, timeout, callBack, true);
    }

    /**
     * The header is rebuilt from the packet's fields rather than copied; only the status and flag
     * bytes 11 and 12 are taken from the packet's buffer.
     */
    private static void sendPacket(CommandPacket commandPacket) {
        int len = commandPacket.packLen;
        CmdInfo cmdInfo = CmdInfoPool.allocateCmdInfo();

        cmdInfo.pack_len = commandPacket.packLen;
        cmdInfo.cmdIndex = (short) commandPacket.cmdIndex;
        cmdInfo.dst_ip.append(commandPacket.remoteIp);
        cmdInfo.cmdId = (short) commandPacket.cmdId;
        cmdInfo.movieType = 0; //电影类型, 默认为0
        cmdInfo.dst_port = -1;

        cmdInfo.data[0] = (byte) 0xFF;
        LittleEndian.writeInt(cmdInfo.data, 1, 2, commandPacket.responseUserId);
        LittleEndian.writeInt(cmdInfo.data, 3, 2, commandPacket.cmdId);
        LittleEndian.writeInt(cmdInfo.data, 5, 2, commandPacket.cmdIndex);
        // The payload length is recomputed from packLen, so it agrees with the bytes copied below.
        LittleEndian.writeInt(cmdInfo.data, 7, 4, len - 13);

        cmdInfo.data[11] = commandPacket.data[11];//应答status
        cmdInfo.data[12] = commandPacket.data[12];//应答flag

        Log.d("FileCommandProc", "sendCmdData =  " + cmdInfo.toString());
        // With no payload len is 13, and the copy moves zero bytes.
        if (len > 0) {
            System.arraycopy(commandPacket.data, 13, cmdInfo.data, 13, len - 13);
        }

        ClientApplication.getInstance().udpService.tcpThreadMgr.sendCmd2(cmdInfo);
    }
}
