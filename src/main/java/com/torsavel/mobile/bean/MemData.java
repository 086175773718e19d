/*
 * Byte buffer of fixed size; mem_len holds the capacity and data_len the bytes in use, starting at
 * 0.
 */
package com.torsavel.mobile.bean;

public final class MemData {
        public byte[]  data;
        public int     mem_len;
        public int     data_len;

        public MemData(int nlen) {
            data = new byte[nlen];
            mem_len = nlen;
            data_len = 0;
        }
    }
