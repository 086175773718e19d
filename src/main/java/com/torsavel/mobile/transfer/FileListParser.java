/*
 * Parses a file-list payload into FileTransferInfo entries tagged with the sender's ip. Each
 * parseFileList call appends to one list, which getFileList returns directly.
 */
package com.torsavel.mobile.transfer;

import android.util.Log;

import com.torsavel.mobile.file.LittleEndian;
import com.torsavel.mobile.transfer.model.CommandPacket;
import com.torsavel.mobile.transfer.model.FileTransferInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FileListParser {
    private ArrayList<FileTransferInfo> fileList = new ArrayList<FileTransferInfo>();

    /**
     * Layout from offset: a 2-byte count, then for each entry a 2-byte fileId, an 8-byte length, a
     * 4-byte name length and the UTF-8 name. An entry with a 2-byte name takes 16 bytes. Lengths
     * running past the array throw, and entries read before that stay in the list.
     */
    public void parseFileList(String sourceIp, byte[] data, int offset) throws UnsupportedEncodingException {
        int count = LittleEndian.readInt(data, offset, 2);
        offset += 2;

        for (int i = 0; i < count; i++) {
            FileTransferInfo fileInfo = new FileTransferInfo();
            fileInfo.fileId = LittleEndian.readInt(data, offset, 2);
            offset += 2;
            fileInfo.fileDataLength = 0;
            for (int j = 0; j < 8; ++j) {
                // Builds the 64-bit length lowest byte first; masking with 0xff stops negative
                // bytes from sign-extending.
                fileInfo.fileDataLength |= ((long) (data[offset + j] & 0xff) << (j * 8));
            }
            offset += 8;
            int nameLength = LittleEndian.readInt(data, offset, 4);
            offset += 4;

            fileInfo.fileName = new String(data, offset, nameLength, "UTF-8");
            offset += nameLength;
            fileInfo.sourceIp = sourceIp;
            // The remote path is the name the peer sent.
            fileInfo.remotePath = fileInfo.fileName;
            fileList.add(fileInfo);

            Log.e("FileList", "fileId = " + fileInfo.fileId + ",fileName=" + fileInfo.fileName + ", dataLength = " + fileInfo.fileDataLength);
        }
    }

    /**
     * The packet argument is not stored or read.
     */
    public FileListParser(CommandPacket packet) {
    }

    public ArrayList<FileTransferInfo> getFileList() {
        return fileList;
    }

}
