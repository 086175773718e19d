/*
 * A plain holder for one command header's fields and the sender's address, with no behaviour.
 */
package com.torsavel.mobile.file;

/** A parsed file-transfer command header (FileCommandProc.parseCmdInfo). */
public class BaseCmdInfo {
    public String remoteIp;
    public int cmdId;
    public int cmdIndex;
    public int responseUserId;
    public int flag;
    public int packLen;
    public int status;
    public int result;
}
