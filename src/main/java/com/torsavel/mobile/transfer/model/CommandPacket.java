/*
 * Mutable holder for one command: addressing and header fields, plus a byte buffer whose first 13
 * bytes hold the wire header and the rest the payload, with packLen counting both.
 */
package com.torsavel.mobile.transfer.model;

public class CommandPacket {
    public String remoteIp = "";   //发送端或接收端ip地址
    public int port = 0;
    public int cmdId = 0;           //命令编号
    public int responseUserId = 0; //有些命令可能要指定应答用户的id
    public int cmdIndex = 0; //指令序列号
    /**
     * 1024 bytes by default; sendRequest swaps in a larger array when the packet needs it.
     */
    public byte[] data = new byte[1024];
    public int packLen = 0;             //当前包长度,包括头和内容(data)

    @Override
    public String toString() {
        // Omits data and packLen.
        return " current_play_ip=" + remoteIp + "; port=" + port + "; cmdId=" + cmdId
                + "; responseUserId=" + responseUserId + "; cmdIndIndex="
                + cmdIndex;
    }

}
