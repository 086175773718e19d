package com.torsavel.mobile.file;

import com.torsavel.mobile.transfer.model.FileTransferInfo;

class StopNotifier implements Runnable {
    final SendProcessor owner;

    StopNotifier(SendProcessor owner, String fileName, int status) {
        this.owner = owner;
        this.fileName = fileName;
        this.status = status;
    }

    final String fileName;
    final int status;

    public void run() {
        if (owner.listener != null) {
            FileTransferInfo info = new FileTransferInfo();
            info.fileId = 0;
            info.sourceIp = fileName;
            owner.listener.onStopResult(info, status + 1100);
        }
    }
}
