package com.torsavel.mobile.transfer;

import com.torsavel.mobile.transfer.model.FileTransferInfo;

public interface TransferListener {
    /**
     * Called with the parsed file list of a file list request
     */
    void onFileList(FileListParser list);

    /**
     * Called instead of onResult when the result code is 1
     */
    void onFileInfo(FileTransferInfo fileDesc);

    /**
     * @param response the result code reported for the file
     */
    void onResult(FileTransferInfo fileDesc, int response);
}
