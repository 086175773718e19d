/*
 * Reports a finished send on the handler thread by passing its FileTransferInfo to the owner's
 * FileCallback.onStop, doing nothing when no listener is set.
 */
package com.torsavel.mobile.file;

import com.torsavel.mobile.transfer.model.FileTransferInfo;

class DoneNotifier implements Runnable {
    final SendProcessor owner;

    DoneNotifier(SendProcessor owner, FileTransferInfo info) {
        this.owner = owner;
        this.info = info;
    }

    final FileTransferInfo info;

    public void run() {
        if (owner.listener != null) owner.listener.onStop(info);
    }
}
