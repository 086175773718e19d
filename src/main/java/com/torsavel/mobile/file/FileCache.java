/*
 * Keeps FileTransferInfo entries grouped by source IP and keyed by file id, so received files can
 * be found and later dropped one at a time or per source. addFiles registers a batch under a
 * source IP. remove takes one file or the whole group out, and can delete the files from disk
 * through deleteFile. Both map levels are ConcurrentHashMaps, so calls may come from several
 * threads.
 */
package com.torsavel.mobile.file;

import android.util.Log;

import com.torsavel.mobile.transfer.model.FileTransferInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FileCache {
    private ConcurrentHashMap<String, FileGroup> entries = new ConcurrentHashMap<String, FileGroup>();

    static class SingletonHolder{
        /**
         * The single instance is built when this holder class is first initialized, and the
         * private constructor stops other code from creating more.
         */
        static FileCache instance = new FileCache();
    }

    private FileCache() {
    }

    public void addFiles(String sourceIp, List<FileTransferInfo> infoList) {
        // putIfAbsent keeps an existing group, so a later batch for the same IP merges into it,
        // and a file id already present is overwritten.
        entries.putIfAbsent(sourceIp, new FileGroup());
        for (FileTransferInfo info : infoList)
            entries.get(sourceIp).files.put(info.fileId, info);
    }

    public FileTransferInfo remove(String sourceIp, int fileId, boolean permDestroy) {
        FileGroup entry = entries.get(sourceIp);
        if (entry == null)
            return null;

        // fileId 0 removes the whole group
        if (fileId == 0) {
            entries.remove(sourceIp);
            if (permDestroy) {
                for (FileTransferInfo info : entry.getFiles()) {
                    deleteFile(info);
                }
            }
            return null;
        }
        FileTransferInfo info = entry.removeFile(fileId);
        if (permDestroy)
            deleteFile(info);

        return info;
    }

    private void deleteFile(FileTransferInfo info) {
        // State 0 marks an entry already deleted, so repeated removals delete the file at most
        // once.
        if (info == null || info.state == 0)
            return;

        info.state = 0;
        File file = new File(info.remotePath + File.separator + info.fileName);
        if (file.exists()) {
            file.delete();
        }
    }


    private static class FileGroup {
        private ConcurrentHashMap<Integer/*fileId*/, FileTransferInfo> files = new ConcurrentHashMap<Integer/*fileId*/, FileTransferInfo>();

        public FileTransferInfo removeFile(int fileId) {
            Log.d("FileTask", "remove fileId = " + fileId);
            return files.remove(fileId);
        }

        public Collection<FileTransferInfo> getFiles() {
            return files.values();
        }
    }
}
