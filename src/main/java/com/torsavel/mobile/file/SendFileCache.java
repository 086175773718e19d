/*
 * Tracks files offered for sending, grouped by source IP, and runs one FileSendThread per group.
 * addFiles registers files, sendFile queues a registered file on the group's sender, and cancel
 * stops one file or the whole group and can drop the entries. Every access to a group's file map
 * happens inside a synchronized block on that group, because the map is a plain LinkedHashMap.
 */
package com.torsavel.mobile.file;

import com.torsavel.mobile.transfer.model.FileTransferInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SendFileCache {
    private ConcurrentHashMap<String, SendFileGroup> entries = new ConcurrentHashMap<String, SendFileGroup>();

    static class SingletonHolder{
        static SendFileCache instance = new SendFileCache();
    }

    private SendFileCache() {
    }

    /**
     * Returns 103 when fileId was never registered under sourceIp and 1 once the file is queued,
     * so files must be added with addFiles first.
     */
    public int sendFile(String sourceIp, int fileId) {
        SendFileGroup entry = entries.get(sourceIp);
        if (entry == null) {
            entry = new SendFileGroup();
            entries.put(sourceIp, entry);
        }
        synchronized (entry) {
            List<FileTransferInfo> files = new ArrayList<FileTransferInfo>();

            FileTransferInfo info = entry.getFile(fileId);
            if (info == null)
                return 103;

            files.add(info);

            entry.enqueue(files);
        }
        return 1;
    }

    public void addFiles(String sourceIp, List<FileTransferInfo> infoList) {
        entries.putIfAbsent(sourceIp, new SendFileGroup());
        SendFileGroup entry = entries.get(sourceIp);
        synchronized (entry) {
            for (FileTransferInfo info : infoList)
                entry.files.put(info.fileId, info);
        }
    }

    public FileTransferInfo cancel(String sourceIp, int fileId, boolean permDestroy) {
        SendFileGroup entry = entries.get(sourceIp);
        if (entry == null)
            return null;

        synchronized (entry) {
            // fileId 0 cancels every file of the group
            if (fileId == 0) {
                entry.cancelAll(permDestroy);
                return null;
            }

            // This cancels even without permDestroy: the entry keeps state 5, and null comes back
            // only for an unknown id.
            return entry.removeFile(fileId, permDestroy);
        }
    }

    public boolean contains(String sourceIp, int fileId) {
        SendFileGroup entry = entries.get(sourceIp);
        if (entry == null)
            return false;

        synchronized (entry) {
            FileTransferInfo info = entry.getFile(fileId);
            return (info != null);
        }
    }

    private static class SendFileGroup {
        private FileSendThread sender;
        private Map<Integer/*FileId*/, FileTransferInfo> files = new LinkedHashMap<Integer, FileTransferInfo>();

        public FileTransferInfo getFile(int fileId) {
            return files.get(fileId);
        }

        /**
         * State 5 also stops this file if it is the one being sent. Without permDestroy the entry
         * stays and can be sent again.
         */
        public FileTransferInfo removeFile(int fileId, boolean permDestroy) {
            // Takes the id out of the sender's queue even when the entry is no longer in files.
            if (sender != null)
                sender.cancelById(fileId);

            FileTransferInfo info = files.get(fileId);
            if (info != null) {
                info.state = 5;
                if (permDestroy)
                    files.remove(fileId);
            }
            return info;
        }

        public void enqueue(List<FileTransferInfo> infoList) {
            if (infoList.size() > 0) {
                // A sender whose run loop drained its queue and ended is replaced. Otherwise new
                // files join the running sender, whose enqueue skips ids already queued or in
                // progress.
                if (sender == null || !sender.isRunning())
                    sender = new FileSendThread();
                for (FileTransferInfo info : infoList) {
                    sender.enqueue(info);
                }
                sender.startSending();
            }
        }

        public void cancelAll(boolean permDestroy) {
            if (sender != null)
                sender.cancelAll();
            // Without permDestroy the entries stay, and sendFile can queue them again.
            if (permDestroy)
                files.clear();
        }
    }
}
