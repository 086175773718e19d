/*
 * Delivers a send result to the owner's FileCallback.onStopResult on the handler thread. The
 * result is passed as given, since the caller has already offset it, and is dropped when no
 * listener is set.
 */
package com.torsavel.mobile.file;

import com.torsavel.mobile.transfer.model.FileTransferInfo;

class ResultNotifier implements Runnable {
    ResultNotifier(SendProcessor owner, FileTransferInfo info, int result) {
        this.owner = owner;
        this.info = info;
        this.result = result;
    }

    final SendProcessor owner;
    final FileTransferInfo info;
    final int result;

    public void run() {
        if (owner.listener != null) owner.listener.onStopResult(info, result);
    }
}
