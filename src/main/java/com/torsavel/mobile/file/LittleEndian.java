/*
 * Stateless helpers: writeInt followed by readInt with the same offset and counter gives back the
 * value, up to the bits the counter keeps.
 */
package com.torsavel.mobile.file;

/** Little-endian ints of 2 or 4 bytes at an offset, as the command header holds them; other counts read 0 and write nothing. */
public class LittleEndian {


    public static int readInt(byte[] data, int offset, int counter) {
        int temp = 0;
        if (counter == 2) {
            // The byte is sign-extended before the shift, so the 0xFF00 mask keeps only its 8
            // bits; bytes 0x34, 0x12 read 0x1234.
            temp = data[offset + 1] << 8 & 0xFF00;
            temp |= data[offset] & 0xFF;
        } else if (counter == 4) {
            // A top byte of 0x80 or more fills the sign bit, so 4-byte reads can be negative.
            temp = (data[offset + 3] & 0xFF) << 24;
            temp |= (data[offset + 2] & 0xFF) << 16;
            temp |= (data[offset + 1] & 0xFF) << 8;
            temp |= (data[offset] & 0xFF);
        }

        return temp;
    }

    public static void writeInt(byte[] data, int offset, int counter, int temp) {
        if (counter == 2) {
            data[offset] = (byte) (temp & 0xff);
            // Only the low 16 bits are kept, so 0x12345 is written as 0x45, 0x23.
            data[offset + 1] = (byte) ((temp & 0xff00) >> 8);
        } else if (counter == 4) {
            data[offset] = (byte) (temp & 0xff);
            data[offset + 1] = (byte) ((temp >> 8) & 0xff);
            data[offset + 2] = (byte) ((temp >> 16) & 0xff);
            data[offset + 3] = (byte) ((temp >> 24) & 0xff);
        }
    }
}
