/*
 * Handles the sending side: stop and retry requests from the peer, local results to report back,
 * and replies to earlier requests. Stop and result events first consult SendFileCache, then post
 * one of the notifier runnables. Those runnables read the package-private listener when they run
 * on the handler thread. processResponse closes the loop that FileCommandProc.sendRequest opens,
 * matching a reply to its pending ResponseFuture by cmdIndex.
 */
package com.torsavel.mobile.file;

import android.os.Handler;
import android.util.Log;

import com.torsavel.mobile.file.callback.ResponseFuture;
import com.torsavel.mobile.transfer.FileCallback;
import com.torsavel.mobile.transfer.model.CommandPacket;
import com.torsavel.mobile.transfer.model.FileTransferInfo;

public class SendProcessor {
    private Handler handler;

    public SendProcessor(Handler handler) {
        this.handler = handler;
    }

    /**
     * Package-private so the notifier classes can read it when they run; while it is null, events
     * are dropped.
     */
    FileCallback listener;

    public void setListener(FileCallback listener) {
        this.listener = listener;
    }

    public void processStop(String ip, int fileId, int status) {
        Log.e("SendFileThread", "procStop " + status + ",fileId=" + fileId);
        // Statuses 2 and 0 ask the cache to cancel the transfer; other statuses are passed with
        // cancel false.
        boolean cancel = status == 2 || status == 0;
        FileTransferInfo fileInfo = SendFileCache.SingletonHolder.instance.cancel(ip, fileId, cancel);
        // Status 2 or a specific fileId reports that one file, and only when the cache returned
        // it. fileId 0 with any other status reports a stop for the whole peer.
        if (status == 2 || fileId != 0) {
            if (fileInfo != null) {
                Log.e("SendFileThread", "procStop name=" + fileInfo.fileName);
                // Status 2 calls onStop. Any other status calls onStopResult with status plus
                // 1100, so status 3 for fileId 5 reports 1103.
                handler.post(status == 2 ? new DoneNotifier(this, fileInfo) : new StopResultNotifier(this, fileInfo, status));
            }
        } else {
            handler.post(new StopNotifier(this, ip, status));
        }
    }

    public void processResult(FileTransferInfo info, int result) {
        // Nothing is sent or reported once the file has left SendFileCache.
        if (SendFileCache.SingletonHolder.instance.contains(info.sourceIp, info.fileId)) {
            // Timeout 0 means no response is tracked for this stop command.
            FileCommandProc.sendStop(info.sourceIp, result, info.fileId, 0, null);
            // Result 1 goes to onStop; other results go to onStopResult offset by 1100, so 4
            // becomes 1104.
            if (result == 1) {
                handler.post(new FileInfoNotifier(this, info));
            } else {
                handler.post(new ResultNotifier(this, info, result + 1100));
            }
        }
    }

    /**
     * Posts a progress and speed update to onStopStatus on the handler thread.
     */
    public void notifyStopStatus(final FileTransferInfo info, final int progress, final int speed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStopStatus(info, progress, speed);
            }
        });
    }

    public void processRetry(int cmdId, byte[] recvDatas, String sourceIp) {
        int status;
        CommandPacket response = FileCommandProc.toPacket(FileCommandProc.parseCmdInfo(cmdId, recvDatas, sourceIp));
        try {
            // The fileId is the first 2 payload bytes, right after the 13-byte header.
            int id = LittleEndian.readInt(recvDatas, 13, 2);
            status = SendFileCache.SingletonHolder.instance.sendFile(sourceIp, id);
            Log.e("FileSendProc", "procRetry result=" + status + ", fileId=" + id);
        } catch (Exception e) {
            // Any failure, including a packet too short to hold the fileId, is answered with
            // status 105.
            status = 105;
        }
        // Reply 305 carries the cache's result as its status and echoes the request's cmdIndex.
        FileCommandProc.sendReply(response, 305, status, null, 0, true);
    }

    public void processResponse(int cmdId, byte[] data, String ip) {
        BaseCmdInfo cmdInfo = FileCommandProc.parseCmdInfo(cmdId, data, ip);
        Log.w("FileCommandProc", "processResponseCommand 111, cmdIndex = " + cmdInfo.cmdIndex + ", cmdInfo  = " + cmdInfo.toString());
        final int opaque = cmdInfo.cmdIndex;
        final ResponseFuture responseFuture = FileCommandProc.responseTable.get(opaque);
        if (responseFuture != null) {
            responseFuture.setResponse(cmdInfo);
            // Removing the entry makes a second reply with the same index fall through to the
            // unmatched branch.
            FileCommandProc.responseTable.remove(Integer.valueOf(opaque));

            // With a callback the response is handed to executeCallback; otherwise it is passed to
            // putResponse instead.
            if (responseFuture.getInvokeCallback() != null) {
                try {
                    responseFuture.executeCallback();
                } catch (Throwable e) {
                    // A throwing callback is logged and swallowed, so it cannot propagate into
                    // processCommand's caller.
                    Log.w("FileCommandProc", "execute callback in executor exception, and callback throw", e);
                }
            } else {
                responseFuture.putResponse(cmdInfo);
            }
        } else {
            Log.w("FileCommandProc", "receive response, but not matched any request, " + cmdInfo.toString());
        }
    }
}
