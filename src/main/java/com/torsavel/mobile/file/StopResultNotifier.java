/*
 * Reports a stop for one file through the owner's FileCallback.onStopResult, adding 1100 to the
 * result when it runs. Result 3 arrives as 1103, and nothing happens without a listener.
 */
package com.torsavel.mobile.file;

import com.torsavel.mobile.transfer.model.FileTransferInfo;

class StopResultNotifier implements Runnable {
    final SendProcessor owner;

    StopResultNotifier(SendProcessor owner, FileTransferInfo info, int result) {
        this.owner = owner;
        this.info = info;
        this.result = result;
    }

    final FileTransferInfo info;
    final int result;

    public void run() {
        if (owner.listener != null) owner.listener.onStopResult(info, result + 1100);
    }
}
