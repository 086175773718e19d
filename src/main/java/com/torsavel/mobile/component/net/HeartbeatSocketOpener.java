/*
 * Opens a channel for a TcpClient on a separate thread, calling TcpClient.openSocketChannel once.
 * The code it returns goes into element 0 of the shared array. notifyAll is then called on the
 * client's waitLock, so a thread waiting on that monitor can read the code.
 */
package com.torsavel.mobile.component.net;

import com.torsavel.mobile.utils.TFFLogUtil;

class HeartbeatSocketOpener implements Runnable {

    final TcpClient manager;
    final int[] callCode;
    final String serverIp;
    final int port;

    HeartbeatSocketOpener(TcpClient manager, int[] callCode, String serverIp, int port) {
        this.manager = manager;
        this.callCode = callCode;
        this.serverIp = serverIp;
        this.port = port;
    }

    @Override
    public void run() {
        // 调用worker,打开socket
        String str;

        str = "createThreadToOpenClientSocket() before call openClientSocket()";
        TFFLogUtil.e("heartbeat_tcp", str);


        int callCode = TcpClient.openSocketChannel(manager, serverIp, port);
        this.callCode[0] = callCode;
        str = "createThreadToOpenClientSocket() after call openClientSocket() callCode[0]=" + callCode;
        TFFLogUtil.e("heartbeat_tcp", str);

        // notifyAll must be called while holding the waitLock monitor, or it throws
        // IllegalMonitorStateException.
        synchronized (manager.waitLock) {
            // 唤醒等待socket打开的线程
            manager.waitLock.notifyAll();
        }
    }
}
