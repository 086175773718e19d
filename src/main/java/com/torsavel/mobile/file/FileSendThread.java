package com.torsavel.mobile.file;

import android.util.Log;

import com.torsavel.mobile.transfer.TransferManager;
import com.torsavel.mobile.transfer.model.FileTransferInfo;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Sends queued files one at a time and ends when the queue is empty. A finished thread cannot be
 * started again, so owners create a new one.
 */
public class FileSendThread extends Thread {
    private boolean running = false;
    private LinkedList<FileTransferInfo> queue = new LinkedList<FileTransferInfo>();
    private FileTransferInfo currentFile;

    public FileSendThread() {
    }

    public synchronized void startSending() {
        if (running == false) {
            running = true;
            // A worker that ended after the owner saw it running leaves the queue to a new thread.
            if (getState() == State.NEW) start(); else new Thread(this).start();
        }
    }

    @Override
    public void run() {
        // One buffer, allocated per run and reused for every chunk of every file: a chunk with its
        // 13-byte header and 2-byte file id fills the 1024-byte frame.
        byte[] byteArray = new byte[1024 - 13 - 2];

        while (true) {
            FileTransferInfo fileInfo;
            synchronized (this) {
                fileInfo = queue.poll();
                currentFile = fileInfo;
                // Cleared under the lock, so a file enqueued after this finds the thread ended.
                if (fileInfo == null)
                    running = false;
            }
            // An empty queue ends the thread, and isRunning then reports false.
            if (fileInfo == null) {
                running = false;
                return;
            }
            final String filePath = fileInfo.remotePath;
            Log.e("SendFileThread", "fileId=" + fileInfo.fileId + ",start=" + filePath);

            final FileTransferInfo.StreamHolder sh = new FileTransferInfo.StreamHolder();
            try {
                // The file info request is sent with an all-zero MD5 value
                final String nullHash = "00000000000000000000000000000000";
                Log.e("SendFileThread", "sendFileInfoRequest md5=" + nullHash);
                BaseCmdInfo response = FileCommandProc.sendNameRequest(fileInfo.sourceIp, fileInfo.fileId, nullHash, 6000, null).waitResponse(6000);
                if (response == null || response.result != 1) {
                    throw new Exception("sendFileInfoRequest err 1");
                }
                Log.e("SendFileThread", "MappedFile start");

                boolean isSuccess = sh.open(filePath, true);
                if (!isSuccess) {
                    Log.e("SendFileThread", "err MappedFile open");
                    TransferManager.getInstance().getSendProcessor().processResult(fileInfo, 6);
                } else {
                    fileInfo.writeLength = 0;
                    fileInfo.speed = 0;
                    while (true) {
                        // Stop as soon as the file is no longer in the started state
                        if (fileInfo.state != 1) {
                            Log.e("SendFileThread", "MappedFile info.state != FileList.ST_START");
                            break;
                        }

                        // An empty file still sends one zero-length data request so the transfer
                        // completes.
                        if (fileInfo.fileDataLength == 0) {
                            response = FileCommandProc.sendDataRequest(fileInfo.sourceIp, fileInfo.fileId, byteArray, 0, 6000, null).waitResponse(6000);
                            if (response == null || response.result != 1) {
                                throw new Exception("sendFileDataRequest err 2");
                            }
                            Log.e("SendFileThread", "MappedFile success");
                            break;
                        }

                        if (fileInfo.writeLength == fileInfo.fileDataLength) {
                            Log.e("SendFileThread", "MappedFile success");
                            break;
                        }

                        final int len = sh.read(byteArray, 0, byteArray.length);
                        if (len == -1) {
                            Log.e("SendFileThread", "MappedFile len == -1");
                            break;
                        }
                        // speed counts bytes since the last progress report, not a rate.
                        fileInfo.writeLength += len;
                        fileInfo.speed += len;
                        long ctime = System.currentTimeMillis();
                        // Report progress at most once per second, and always at the end
                        if ((ctime - fileInfo.lastReportTime) > 1000 || fileInfo.writeLength == fileInfo.fileDataLength) {
                            fileInfo.lastReportTime = ctime;
                            // Progress is in hundredths of a percent, so 3 MiB of 4 MiB gives
                            // 7500. The long multiply keeps large files from overflowing.
                            TransferManager.getInstance().getSendProcessor().notifyStopStatus(fileInfo, (int) (fileInfo.writeLength * 10000L / fileInfo.fileDataLength), fileInfo.speed);
                            fileInfo.speed = 0;
                        }

                        // Progress for this chunk is reported before the chunk is acknowledged.
                        response = FileCommandProc.sendDataRequest(fileInfo.sourceIp, fileInfo.fileId, byteArray, len, 6000, null).waitResponse(6000);
                        if (response == null || response.result != 1) {
                            throw new Exception("sendFileDataRequest err 3  - " + response);
                        }

                        if (fileInfo.writeLength == fileInfo.fileDataLength) {
                            Log.e("SendFileThread", "MappedFile success");
                            break;
                        }
                    }
                }


            } catch (final Exception e) {
                Log.e("SendFileThread", "err Exception " + e.toString());
                TransferManager.getInstance().getSendProcessor().processResult(fileInfo, 6);
            } finally {
                sh.close();
            }
        }
    }

    public synchronized void enqueue(FileTransferInfo info) {
        // The state is set before the duplicate checks. Enqueuing the file in progress again marks
        // it started without queuing it twice.
        info.state = 1;
        if (currentFile != null && info.fileId == currentFile.fileId)
            return;

        for (FileTransferInfo i : queue) {
            if (info.fileId == i.fileId)
                return;
        }
        queue.offer(info);
    }

    /**
     * This touches only queued files. The file in progress stops when its owner changes its state
     * away from 1.
     */
    public synchronized void cancelById(int fileId) {
        Iterator<FileTransferInfo> iter = queue.iterator();
        while(iter.hasNext()) {
            FileTransferInfo info = iter.next();
            if (info.fileId == fileId) {
                info.state = 5;
                iter.remove();
            }
        }
    }

    public synchronized void cancelAll() {
        // The send loop checks the state before each chunk, so the current file stops after the
        // chunk in flight.
        if (currentFile != null)
            currentFile.state = 5;
        for (FileTransferInfo info : queue) {
            info.state = 5;
        }
        queue.clear();
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
