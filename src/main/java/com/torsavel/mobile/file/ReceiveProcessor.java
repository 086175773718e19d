/*
 * Handles the receiving side: it parses an incoming file list, records the files in SendFileCache
 * and FileCache, answers stop requests, and forwards events to a TransferListener. Listener calls
 * are posted to the handler given at construction. The listener field is read only when each
 * posted task runs, so a listener set afterwards still receives pending events.
 */
package com.torsavel.mobile.file;

import android.os.Handler;
import android.util.Log;

import com.torsavel.mobile.transfer.FileListParser;
import com.torsavel.mobile.transfer.TransferListener;
import com.torsavel.mobile.transfer.model.CommandPacket;
import com.torsavel.mobile.transfer.model.FileTransferInfo;

public class ReceiveProcessor {
    private TransferListener listener;
    private Handler handler;

    public ReceiveProcessor(Handler handler) {
        this.handler = handler;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the file from FileCache and replies on the given packet with command 303 and status
     * 1. fileId 0 stands for all files from the peer, so a placeholder info with that id is
     * reported even when the cache held nothing. For any other id a report goes out only if the
     * cache held the file.
     */
    public void replyFileStatus(CommandPacket response, String ip, int fileId, int status) {
        FileTransferInfo fileInfo = FileCache.SingletonHolder.instance.remove(ip, fileId, true);
        FileCommandProc.sendReply(response, 303, 1, null, 0, true);
        if (fileId == 0) {
            fileInfo = new FileTransferInfo();
            fileInfo.fileId = 0;
            fileInfo.sourceIp = ip;
            // The listener gets status plus 1100. From TransferManager status is 0 or 6, giving
            // 1100 or 1106, which notifyListener routes to onResult.
            notifyListener(fileInfo, status + 1100);
        } else if (fileInfo != null) {
            notifyListener(fileInfo, status + 1100);
        }
    }

    public void processRequest(int cmdId, byte[] data, String ip) {
        // The reply packet keeps the request's cmdIndex and responseUserId; the file list starts
        // right after the 13-byte header.
        final CommandPacket response = FileCommandProc.toPacket(FileCommandProc.parseCmdInfo(cmdId, data, ip));
        final FileListParser parser = new FileListParser(response);
        try {
            parser.parseFileList(ip, data, 13);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileReceiveProc", "procRequest err " + e.toString());
            // A malformed list, such as one whose lengths run past the array, is answered with
            // command 301 and status 105, and is neither cached nor reported.
            FileCommandProc.sendReply(response, 301, 105, null, 0, true);
            return;
        }
        // Both caches get the same list instance from the parser.
        SendFileCache.SingletonHolder.instance.addFiles(ip, parser.getFileList());
        FileCache.SingletonHolder.instance.addFiles(ip, parser.getFileList());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFileList(parser);
            }
        });
    }

    /**
     * Result 1 goes to onFileInfo; every other value goes to onResult.
     */
    public void notifyListener(final FileTransferInfo info, final int result) {
        if (result == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onFileInfo(info);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onResult(info, result);
                }
            });
        }
    }
}
