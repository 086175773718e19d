/*
 * Receives NFC read results: the SSID and password, or one error code.
 */
package com.torsavel.mobile.nfc;

public interface NfcCallBack {
    void  NFCReadSuccess(String ssid,String pwd);
    void  NFCReadError(int errCode);
}
