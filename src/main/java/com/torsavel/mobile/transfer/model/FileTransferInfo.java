/*
 * Describes one transferred file: its id, declared size, names and paths, bytes written, progress
 * and speed. It passes between Android components as a Parcelable, whose constructor and
 * writeToParcel must handle the same fields in the same order. clone gives a shallow copy. The
 * nested StreamHolder holds at most one input and one output stream for the file's data.
 */
package com.torsavel.mobile.transfer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTransferInfo implements Cloneable, Parcelable {
    public int fileId;
    public long fileDataLength;
    public String fileName;
    public String filePath;
    public int state;
    public long writeLength;
    public String sourceIp;
    public String remotePath;
    public long lastReportTime;
    public int speed;
    public int progress = 0;
    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<FileTransferInfo> CREATOR = new Creator<FileTransferInfo>() {
        //反序列化对象
        public FileTransferInfo createFromParcel(Parcel input) {
            return new FileTransferInfo(input);
        }

        public FileTransferInfo[] newArray(int size) {
            return new FileTransferInfo[size];
        }
    };

    /**
     * Holds open streams; read works only after open(name, true) has set the input stream.
     */
    public static class StreamHolder {
        InputStream input;
        OutputStream output;

        public int read(byte[] data, int offset, int n) throws IOException {
            return input.read(data, offset, n);
        }

        /**
         * Errors while closing are ignored and both fields are reset to null, so calling close
         * twice is harmless.
         */
        public void close() {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }

                input = null;
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }

                output = null;
            }
        }

        /**
         * Any earlier stream is closed first. On failure, such as a missing file when opening for
         * input, it returns false and holds no stream.
         */
        public boolean open(String filename, boolean input) {
            close();

            try {
                if (input) {
                    // The parameter named input shadows the field, hence this.input.
                    this.input = new BufferedInputStream(new FileInputStream(filename));
                } else {
                    output = new BufferedOutputStream(new FileOutputStream(filename));
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    public FileTransferInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must be
     * added to the other at the same position.
     */
    protected FileTransferInfo(Parcel input) {
        fileId = input.readInt();
        fileDataLength = input.readLong();
        fileName = input.readString();
        filePath = input.readString();
        state = input.readInt();
        writeLength = input.readLong();
        sourceIp = input.readString();
        remotePath = input.readString();
        lastReportTime = input.readLong();
        speed = input.readInt();
        progress = input.readInt();
    }

    //内容描述接口，基本不用管
    public int describeContents() {
        // Returns 0, as no file descriptors are written.
        return 0;
    }

    //用writeToParcel来序列化
    public void writeToParcel(Parcel output, int flag) {
        output.writeInt(fileId);
        output.writeLong(fileDataLength);
        output.writeString(fileName);
        output.writeString(filePath);
        output.writeInt(state);
        output.writeLong(writeLength);
        output.writeString(sourceIp);
        output.writeString(remotePath);
        output.writeLong(lastReportTime);
        output.writeInt(speed);
        output.writeInt(progress);
    }

    @Override
    public String toString() {
        return "fileId = " + fileId + ", fileName = " + fileName + ", fileDataLength = " + fileDataLength + ", writeLength = " + writeLength + ", progress = " + progress + ", speed = " + speed;
    }

    @Override
    public Object clone() {
        FileTransferInfo info = null;
        try {
            // The copy is shallow and shares the String fields with the original. Since the class
            // implements Cloneable, this call does not throw and null is not returned.
            info = (FileTransferInfo) super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }
}
