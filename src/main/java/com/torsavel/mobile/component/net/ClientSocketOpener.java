/*
 * Runs one socket open attempt for ClientCmdTcpThreadMgr.connect on its own thread, so connect can
 * limit its wait with a timeout. The code from openClientSocket2 goes into the shared one-element
 * array. Then notifyAll on the manager's lock monitor wakes connect, which reads that element
 * once.
 */
package com.torsavel.mobile.component.net;

import com.torsavel.mobile.utils.TFFLogUtil;

class ClientSocketOpener implements Runnable {

    final ClientCmdTcpThreadMgr manager;
    /**
     * The same array connect reads; connect presets element 0 to 1.
     */
    final int[] callCode;
    final String serverIp;
    final int port;

    ClientSocketOpener(ClientCmdTcpThreadMgr manager, int[] callCode, String serverIp, int port) {
        this.manager = manager;
        this.callCode = callCode;
        this.serverIp = serverIp;
        this.port = port;
    }

    @Override
    public void run() {
        // 调用worker,打开socket，只尝试一次
        String str;

        int connect_count = 1;
        str = "createThreadToOpenClientSocket() before call openClientSocket()";
        TFFLogUtil.e("ClientCmdTcpThreadMgr", str
                + ",connect_count=" + connect_count);
        int callCode = ClientCmdTcpThreadMgr.openClientSocket2(manager, serverIp, port);
        // Written before the notify. connect reads the element only once, so a code written after
        // its wait has timed out is never seen.
        this.callCode[0] = callCode;
        str = "createThreadToOpenClientSocket() after call openClientSocket()"
                + " callCode[0]="
                + callCode
                + ",connect_count="
                + connect_count;
        TFFLogUtil.e("ClientCmdTcpThreadMgr", str);
        synchronized (manager.lock) {
            // 唤醒等待socket打开的线程
            manager.lock.notifyAll();
        }
    }

}
