package com.torsavel.mobile.utils;

import java.util.Arrays;

public class ByteUtils {

    /** Little-endian, as TcpClient reads the payload length back. */
    public static byte[] int2Bytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Little-endian value of count bytes from offset. */
    public static int byteToInt(byte[] data, int offset, int count) {
        int value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public static boolean isTheSame(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
