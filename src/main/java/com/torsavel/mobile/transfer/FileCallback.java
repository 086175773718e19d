/*
 * Callbacks invoked on the handler thread for stops, stop results and progress.
 */
package com.torsavel.mobile.transfer;

import com.torsavel.mobile.transfer.model.FileTransferInfo;

public interface FileCallback {
    void onStop(FileTransferInfo fileDesc);

    void onStopResult(FileTransferInfo info, int response);

    void onStopStatus(FileTransferInfo fileDesc, int progress, int speed);
}
