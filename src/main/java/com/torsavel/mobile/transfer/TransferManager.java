/*
 * Singleton that routes incoming commands by cmdId to a ReceiveProcessor or a SendProcessor. Both
 * processors share one Handler on the main looper, so every listener callback they post runs on
 * the UI thread. Stop requests (302) are split here by their status byte before either processor
 * sees them. Command ids not listed are ignored.
 */
package com.torsavel.mobile.transfer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torsavel.mobile.file.FileCommandProc;
import com.torsavel.mobile.file.FileSession;
import com.torsavel.mobile.file.LittleEndian;
import com.torsavel.mobile.file.ReceiveProcessor;
import com.torsavel.mobile.file.SendProcessor;
import com.torsavel.mobile.transfer.model.CommandPacket;

import java.util.concurrent.ConcurrentHashMap;

public class TransferManager {
    private Handler handler;

    /**
     * The holder class defers construction until getInstance is first called, and class
     * initialization makes it run only once.
     */
    private static class SingletonHolder {
        static TransferManager instance = new TransferManager();
    }

    public static TransferManager getInstance() {
        return SingletonHolder.instance;
    }

    public FileSession session;

    private ReceiveProcessor receiveProcessor;
    private SendProcessor sendProcessor;
    private ConcurrentHashMap<String, FileSession> sessions = new ConcurrentHashMap<String, FileSession>();

    private TransferManager() {
        session = null;
        // Bound to the main looper, so the instance may be created on any thread while callbacks
        // still reach the UI thread.
        handler = new Handler(Looper.getMainLooper());
        receiveProcessor = new ReceiveProcessor(handler);
        sendProcessor = new SendProcessor(handler);
    }

    public SendProcessor getSendProcessor() {
        return sendProcessor;
    }

    public ReceiveProcessor getReceiveProcessor() {
        return receiveProcessor;
    }

    /**
     * Takes the raw packet bytes, header included, and the sender's ip.
     */
    public void processCommand(int cmdId, byte[] datas, String ip) {
        Log.e("FileTransferManager", "procCommand() enter ip=" + ip + ", cmdId = " + cmdId);
        switch (cmdId) {
            // file list request
            case 300:
                receiveProcessor.processRequest(cmdId, datas, ip);
                break;
            // retry request
            case 304:
                sendProcessor.processRetry(cmdId, datas, ip);
                break;
            // responses to earlier requests
            case 301:
            case 303:
            case 305:
            case 307:
            case 309: {
                sendProcessor.processResponse(cmdId, datas, ip);
            }
            break;
            // stop request
            case 302:
                CommandPacket response = FileCommandProc.toPacket(FileCommandProc.parseCmdInfo(cmdId, datas, ip));
                // The status is the first payload byte and the fileId the next two. Because byte
                // is signed, values from 128 up read as negative and get status 105.
                byte status = datas[13];
                int fileId = LittleEndian.readInt(datas, 14, 2);
                // Statuses 0 and 6 stop a receive and 1 to 5 stop a send; status 3 with fileId 7
                // goes to processStop(ip, 7, 3).
                if (status == 0 || status == 6) {
                    FileCommandProc.sendReply(response, 303, 1, null, 0, true);
                    receiveProcessor.replyFileStatus(response, ip, fileId, status);
                } else if (status > 0 && status < 6) {
                    sendProcessor.processStop(ip, fileId, status);
                } else {
                    FileCommandProc.sendReply(response, 303, 105, null, 0, true);
                }
                break;
            default:
                break;
        }
    }
}
