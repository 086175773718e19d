/*
 * Reports a stop that names no single file. When a listener is set, it builds a FileTransferInfo
 * with fileId 0 and the peer's ip, then passes status plus 1100 to onStopResult, so status 4
 * arrives as 1104.
 */
package com.torsavel.mobile.file;

import com.torsavel.mobile.transfer.model.FileTransferInfo;

class StopNotifier implements Runnable {
    final SendProcessor owner;

    StopNotifier(SendProcessor owner, String sourceIp, int status) {
        this.owner = owner;
        this.sourceIp = sourceIp;
        this.status = status;
    }

    final String sourceIp;
    final int status;

    public void run() {
        if (owner.listener != null) {
            FileTransferInfo info = new FileTransferInfo();
            info.fileId = 0;
            info.sourceIp = sourceIp;
            owner.listener.onStopResult(info, status + 1100);
        }
    }
}
