/*
 * Keeps one TCP command link to a server on port 7889, with a sending thread and a reading thread
 * that share one SocketChannel. connect() checks the address and closes any current link. It then
 * runs openClientSocket2 on a ClientSocketOpener thread and waits on lock up to a timeout before
 * starting both threads. Callers queue commands with sendCmd2 into the static bounded sendQueue;
 * the sending thread writes each one as a 12-byte header, with the length at bytes 6–9, followed
 * by the payload. The reading thread parses the same framing and dispatches each payload by
 * command type. connState.lock guards the channel for the opener, connect, closeClientSocket2 and
 * the reader's exit check; disconnect closes the channel, stops both threads and empties the
 * queue.
 */
package com.torsavel.mobile.component.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.torsavel.mobile.bean.CmdInfo;
import com.torsavel.mobile.common.CmdInfoPool;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.transfer.TransferManager;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogS;
import com.torsavel.mobile.utils.TFFLogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ClientCmdTcpThreadMgr {
    
    /**
     * Written under its own lock by openClientSocket2 and cleared under it by closeClientSocket2;
     * connect copies socket out under the same lock. connCount counts successful opens.
     */
    private class ConnectionState {
        private SocketChannel socket = null;
        int connCount = 0;
        String connectedIp = "";
        private Lock lock = new ReentrantLock();
    }
    
    
    ConnectionState connState = new ConnectionState();
    /**
     * Upper bound for connState.connCount: the open that pushes the count past it resets it to 1,
     * so the 10001st success stores 1.
     */
    int maxConnectCount = 10000;
    /**
     * Static, so one queue of capacity 128 is shared by every instance; offers fail when it is
     * full and callers then free the command back to CmdInfoPool.
     */
    private static BlockingQueue<CmdInfo> sendQueue = new ArrayBlockingQueue<CmdInfo>(128);

    /**
     * Static flag shared by all instances: 1 after a successful connect(), 0 after disconnect()
     * or once the read thread finds the link ended.
     */
    private static int connectedTag = 0;
    /**
     * Replaced by each successful connect and set to null by disconnect; disconnect uses them to
     * reach the running threads.
     */
    private SendCmdThread sendThread;
    private ReadCmdThread readThread;
    /**
     * Set only after both threads have started; disconnect acts only on an ip equal to it.
     */
    private String connectedIp = null;

    /**
     * Monitor that connect() waits on and ClientSocketOpener notifies; the constructor must give
     * it a non-null value, or synchronized (lock) would throw.
     */
    Object lock = null;
    /**
     * Opener thread of the latest connect; it is interrupted and dropped before a new one starts
     * and again after the wait.
     */
    private Thread connectThread = null;
    /**
     * Set to 1 by openClientSocket2 once SocketChannel.connect returns; ConnectTimeoutThread polls
     * it to stop early.
     */
    private int connectFinished = 0;
    private class SocketHolder {
        private SocketChannel socket = null;
    }

    /**
     * Because connectedTag is static, this reflects the latest connect, disconnect or reader exit
     * of any instance.
     */
    public static int isConnected() {
        return connectedTag;
    }

    /**
     * 连接服务器主函数。<br/>
     * <br/>
     * <ol>
     * <li>1、先断开上一个连接</li>
     * <li>2、尝试连接服务器</li>
     * <li>3、若连接成功，则启动消息监听线程、消息发送队列线程</li>
     * </ol>
     * 
     * <br/>
     *
     * @param ip
     *            服务器IP
     * @param timeOut
     *             连接超时时间
     * @return 0:success / 1:连接出错 / 2 建立连接异常 / 3 打开SocketChannel异常
     */
    public int connect(String ip, int timeOut) {
        int callCode = 0;// 调用方法的回调码
        int rstCode = 0;
        if ((ip == null) || ip.isEmpty()
                || ip.equals("0.0.0.0")) {
            callCode = 1;
            LogS.e("ClientCmdTcpThreadMgr", "openClientSocket() failed, " + "server_ip="
                    + ip + ",rstCode=" + callCode);
            return callCode;
        }

        disconnectCurrent();// 先关闭上一个
        SystemClock.sleep(80); // 等待上一个释放

        // One-element array shared with the opener thread to carry its result back; it is preset
        // to 1 so that a wait ending with no result counts as failure.
        int[] openerCode = new int[1];
        openerCode[0] = 1;
        String str;

        str = "createThreadToOpenClientSocket() enter";
        TFFLogUtil.e("ClientCmdTcpThreadMgr", str + ". server_ip="
                + ip);
        /**
         * 干掉上一个连接Socket的线程，我们马上要启动新的。
         */
        if (null != connectThread) {
            connectThread.interrupt();
            connectThread = null;
        }

        // 在线程中连接socket，这样就可以控制超时
        connectThread = new Thread(new ClientSocketOpener(this,
                openerCode, ip, 7889));
        // The opener calls openClientSocket2 on port 7889, writes its code into openerCode[0] and
        // then notifies lock.
        connectThread.start();

        synchronized (lock) {
            try {
                // wait returns on notify or after timeOut ms, and timeOut 0 waits with no limit.
                // Either way only the current code is read: 0 means success, while anything else
                // gives 1, including the preset 1 when the opener is still blocked in connect.
                lock.wait(timeOut); // 最多等待这么多毫秒
                callCode = openerCode[0] != 0 ? 1 : 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Only an interrupt of the calling thread during the wait gives 2 here.
                callCode = 2;
            }
        }

        // 得停掉连接线程
        if (null != connectThread) {
            connectThread.interrupt();
            connectThread = null;
        }

        str = "createThreadToOpenClientSocket() exit";
        TFFLogUtil.e("ClientCmdTcpThreadMgr", str
                + ". rstCode=" + callCode);

        rstCode = callCode;
        // Any failure from the wait is reported as 2, so 1 comes only from the address check.
        // Example: the opener gets 1 because connect returned false, so callCode is 1 and the
        // method returns 2.
        if (0 != rstCode) {
            rstCode = 2;
            LogS.e("ClientCmdTcpThreadMgr", "createTcpConnect() failed," + "server_ip="
                    + ip +",callCode=" + callCode + ",rstCode=" + rstCode);
            return rstCode;
        }

        // 连接成功，读取，并发送socket channel
        SocketHolder holder = new SocketHolder();
        holder.socket = null;
        // The channel is copied under the lock. null here means the opener reported success but
        // closeClientSocket2 has since cleared the channel, and the method returns 3.
        connState.lock.lock();
        if (null != connState.socket) {
            holder.socket = connState.socket;
        }
        connState.lock.unlock();
        if (null == holder.socket) {
            rstCode = 3;
            LogS.e("ClientCmdTcpThreadMgr", "createTcpConnect() failed," + "server_ip="
                    + ip + ",callCode=" + callCode + ",rstCode=" + rstCode);
            return rstCode;
        }
        
        // Both threads get the same channel instance: the sender only writes to it and the reader
        // only reads from it.
        sendThread = new SendCmdThread(ip, holder.socket);
        
        sendThread.start();
        
        readThread = new ReadCmdThread(ip, holder.socket);
        
        readThread.start();
        
        // Set last, so disconnect(ip) and isConnected() see the link only once both threads are
        // running.
        connectedTag = 1;
        connectedIp = ip;
        LogS.e("ClientCmdTcpThreadMgr", "createTcpConnect() " + "server_ip="
                + ip + ",tag_connected=" + connectedTag);
        
        return rstCode;
    }

    /**
     * 断开与服务器的连接<br/>
     * <br/>
     * 断开连接后，停止发送数据和停止监听线程<br/>
     * 
     * @param ip
     *            要断开的服务器IP
     */
    public void disconnect(String ip) {
        // Only the currently connected ip is torn down; a null or empty argument, or no current
        // link, is logged and ignored, so disconnectCurrent with nothing connected does nothing.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(connectedIp)
                || !connectedIp.equals(ip)) {
            TFFLogUtil.e("ClientCmdTcpThreadMgr",
                    "exit() failed, " + "ip=" + ip + ", " + "connected_ip=" + connectedIp);
            return;
        }

        // 请求Socket Channel关闭
        closeClientSocket2();
        // 停止发送线程，并清空发送队列
        if (null!=sendThread) {
            // The channel is already closed at this point. A read blocked on it then fails, which
            // ends the reader, while the sender, blocked in take(), still needs a queued item to
            // wake up.
            String strLog;
            strLog = "SendCmdThread.exit() enter";
            LogS.e("ClientCmdTcpThreadMgr", strLog);
            
            strLog = "SendCmdThread.stopThread() enter";
            LogS.e("ClientCmdTcpThreadMgr", strLog);
            // On its own this flag is seen only after take() returns, hence the stop command
            // queued below.
            sendThread.running = 0;

            // 发送一个停止命令，唤醒阻塞在队列上的发送线程
            CmdInfo cmd = CmdInfoPool.allocateCmdInfo();
            strLog = "SendCmdThread.sendStopData() enter" + ",ip="
                    + sendThread.remoteIp;
            LogS.e("ClientCmdTcpThreadMgr", strLog);

            // Without a pooled object no stop marker is queued, and running = 0 is then the only
            // signal to the sender.
            if (null == cmd) {
                strLog = "SendCmdThread.sendStopData() call allocateGeneralCmdInfoObj() failed"
                        + ",ip=" + sendThread.remoteIp;
                LogS.e("ClientCmdTcpThreadMgr", strLog);
            } else {
                // stop_tag 1 makes the sender free this object and leave its loop without writing
                // anything.
                cmd.stop_tag = 1; // 停止线程
                // offer fails when all 128 slots are taken; the marker is then returned to the
                // pool.
                boolean resOffer = sendQueue.offer(cmd);
                if (!resOffer) {
                    // 队列已满，回收该命令对象
                    strLog = "SendCmdThread.sendStopData() call generalTcpCmd_queue.offer() error";
                    LogS.e("ClientCmdTcpThreadMgr", strLog);
                    CmdInfoPool.freeCmdInfo(cmd);
                }
            }
            
            // The 50 ms pause gives the sender time to take the stop marker before the drain below
            // could remove it.
            SystemClock.sleep(50);
            
            strLog = "SendCmdThread.clearQueue() enter" + ",ip=" + sendThread.remoteIp;
            LogS.e("ClientCmdTcpThreadMgr", strLog);
            
            // Pending commands go back to the pool rather than out on the next link; since the
            // queue is static, commands queued for any instance are dropped.
            while (sendQueue.size() > 0) {
                cmd = sendQueue.poll();
                if (null != cmd) {
                    CmdInfoPool.freeCmdInfo(cmd);
                }
            } 

            sendThread = null;
            
        }
        
        if (null!=readThread) {
            TFFLogUtil.e("ClientCmdTcpThreadMgr", "ReadCmdThread() call exit(),ip="
                    + readThread.remoteIp);
            // The reader has no wake-up call: it ends when its read on the closed channel fails,
            // or when its loop sees running at 0.
            readThread.running = 0;
            readThread = null;
        }

        // Cleared even when neither thread existed, so isConnected() reports 0 after any matching
        // disconnect.
        connectedTag = 0;
        connectedIp = null;
        
    }
    
    public ClientCmdTcpThreadMgr() {
        connectedIp = null;
        // Any non-null object works, since it is used only as a monitor for connect's wait and the
        // opener's notifyAll.
        lock = 0;
        connectThread = null;
        connectFinished = 0;
    }

    /**
     * 只关socket channel，其它啊不管<br/>
     */
    private void closeClientSocket2() {
        //记录函数被谁调用。
        String callerName = LogS.whoCalledMe(2);
        // The caller name is logged because both disconnect and openClientSocket2 call this
        // method.
        String str;
        str = "closeClientSocket() called by who=" + callerName;
        TFFLogUtil.e("ClientCmdTcpThreadMgr", str);

        // Only the channel and connState are reset; threads, connectedTag and sendQueue are left
        // alone. A failed close is printed and ignored, and the field is still nulled so later
        // readers see no channel.
        connState.lock.lock();
        if (null != connState.socket) {
            try {
                connState.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //关闭socket后，需要把socket设置为空。
        connState.socket = null;
        connState.connectedIp = "";
        connState.lock.unlock();
        str = "closeClientSocket() exit.";
        TFFLogUtil.e("ClientCmdTcpThreadMgr", str);

    }

    /**
     * 把命令放入发送队列，由发送线程发送
     * 
     * @param cmd
     *            要发送的命令
     */

    public static void sendCmd2(CmdInfo cmd) {
        // 塞入队列中，由另一线程发送
        boolean bSuccess = sendQueue.offer(cmd);
        // The offer does not block. On a full queue the command is freed here; otherwise the
        // sender frees it after writing. Either way the caller gives up cmd and must not reuse it.
        if (!bSuccess) {
            LogS.e("ClientCmdTcpThreadMgr","sendCmd() call BasicSendTcpCmd_queue.offer(cmd) failed, "
                            + "bSuccess=" + bSuccess);
            // 队列已满，回收该命令对象
            CmdInfoPool.freeCmdInfo(cmd);
        }
    }

    // 从发送命令队列和读网络线程退出
    public void disconnectCurrent() {
        // Passes the current connectedIp; when it is null, disconnect logs the call and returns at
        // once.
        TFFLogUtil.e("ClientCmdTcpThreadMgr", "exit() connected_ip="
                + connectedIp);
        disconnect(connectedIp);

    }

    /**
     * Watchdog started just before the blocking connect. It checks connectFinished about once a
     * second and stops when it is 1. Otherwise, after more than 5 checks, it calls finishConnect
     * once and exits.
     */
    private class ConnectTimeoutThread extends Thread {
        private SocketChannel socketChannel;

        public ConnectTimeoutThread(SocketChannel socketChannel) {
            this.socketChannel = socketChannel;
        }

        @Override
        public void run() {
            int interval = 1; // 每隔1秒检查一次连接状态
            int timeout = 5; // 连接超时后，就主动进行finishConnect()
            int i = 0;
            while (true) {
                if (connectFinished == 1) {
                    break;
                }

                // Example: the flag is checked, then the thread sleeps 1 s and increments i; i
                // reaches 6 after about 6 s, which passes i > 5 and triggers finishConnect.
                SystemClock.sleep(interval * 1000);
                i++;

                if (i > timeout) {
                    try {
                        if (null != socketChannel) {
                            // The result and any IOException are only logged; the thread exits
                            // either way.
                            boolean isFinished = socketChannel.finishConnect();
                            TFFLogUtil.e("ClientCmdTcpThreadMgr",
                                    "ConnectTimeoutThread call socketChannel.finishConnect()."
                                            + " bool_result=" + isFinished);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        TFFLogUtil.e("ClientCmdTcpThreadMgr", "ConnectTimeoutThread "
                                + "call socketChannel.finishConnect() error."
                                + " Exception=" + e.getMessage());
                    }
                    TFFLogUtil.e("ClientCmdTcpThreadMgr", "ConnectTimeoutThread call socketChannel.connect()"
                                    + " timeout and call finishConnect()");
                    break; // 超过时间，就退出
                }
            }
        }
    }

    /**
     * @param mgr
     *            连接管理器
     * @param ip
     *            服务器IP地址
     * @param port
     *            服务器端口
     */
    static int openClientSocket2(ClientCmdTcpThreadMgr mgr, String ip, int port) {
        // Called by ClientSocketOpener. It closes the current channel, then opens and connects a
        // new blocking channel while holding connState.lock, so connect's copy step and
        // closeClientSocket2 wait until it ends. It returns 0 on success, 1 when connect returns
        // false, and 2 on any exception.
        int rstCode = 0;

        // 关闭socket channel
        mgr.closeClientSocket2();

        // In spite of its name, this is the remote server address passed to connect below.
        InetSocketAddress localAddr = new InetSocketAddress(ip, port);
        String str;
        str = "server_ip=" + ip + ",port=" + port + "";
        LogS.e(str);

        // 这里必须要同步，因为在线程创建Socket未结束前，另一个线程又调用会读取线程创建的Socket
        mgr.connState.lock.lock();
        try {
            SocketChannel socketChannel = SocketChannel.open();

            socketChannel.socket().setReuseAddress(true);
            // Nagle is disabled so that small command frames are sent at once.
            socketChannel.socket().setTcpNoDelay(true);
            socketChannel.socket().setTrafficClass(0x04);
            // Started before connect because connect blocks this thread until it succeeds or
            // fails.
            mgr.new ConnectTimeoutThread(socketChannel).start();

            // 连接到远程地址
            boolean bool_result = socketChannel.connect(localAddr);
            // Set whether connect succeeded or not, which stops the watchdog; an exception skips
            // this line.
            mgr.connectFinished = 1;

            if (bool_result) {
                // 连接成功
                mgr.connState.socket = socketChannel;
                mgr.connState.connectedIp = ip;

                // connCount counts successful opens and wraps through maxConnectCount.
                mgr.connState.connCount++;
                if (mgr.maxConnectCount < mgr.connState.connCount) {
                    mgr.connState.connCount = 1; // 如果累加超过上限，重新设置为1
                }
            } else {
                // 连接失败
                rstCode = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rstCode = 2;

            str = "openClientSocket() catch Exception. e=" + e.getMessage();
            TFFLogUtil.e("ClientCmdTcpThreadMgr", str);
        } finally {
            // The unlock is in finally so an exception from open or connect cannot leave the lock
            // held.
            mgr.connState.lock.unlock();
        }

        return rstCode;
    }
    
    /**
     * 发送线程。<br/>
     * <br/>
     * 负责把存在队列中的数据发送到服务器<br/>
     * 
     */
    class SendCmdThread extends Thread {
        // 读写服务的socket
        int running = 1;
        String remoteIp;
        SocketChannel socket;

        SendCmdThread(String remoteIp, SocketChannel socket) {
            this.remoteIp = remoteIp;
            this.socket = socket;

        }

        @Override
        public void run() {
            // Header template: bytes 0–4 are 0 and byte 5 is 1, matching what the reader checks.
            // Bytes 6–9 are overwritten with each command's length, and bytes 10–11 stay 0.
            byte[] pack_head_data = { 0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
                    0, 0 };
            ByteBuffer wrap_head_data = ByteBuffer.wrap(pack_head_data);
            // Reused payload buffer; cmd.pack_len is assumed to be at most 1024 and within
            // cmd.data.
            byte[] cmd_data_ByteArr = new byte[1024];
            ByteBuffer wrap_cmd_data = ByteBuffer.wrap(cmd_data_ByteArr);

            // 在这里写死了 作为一个字节数组的起始位置
            int offset_pack_head = 6;
            int pack_head_length = 4;
            CmdInfo cmd = null;
            String str = null;
            TFFLogUtil.e("ClientCmdTcpThreadMgr", "SendCmdThread() enter loop.");
            while (1 == running) {
                try {
                    // Blocks until a command or the stop marker arrives.
                    cmd = sendQueue.take();

                    if (null == cmd) {
                        continue;
                    }

                    if (1 == cmd.stop_tag) {
                        str = "SendThread.run() exit,for accept stop_tag"
                                + ",remote_ip=" + remoteIp;
                        LogS.e("ClientCmdTcpThreadMgr", str);
                        CmdInfoPool.freeCmdInfo(cmd);
                        break;
                    }

                    // With no channel the command is freed and skipped, and the loop goes on
                    // waiting.
                    if (null == socket) {
                        str = "SendThread.run() exit" + ", client_socket == null"
                                + ",remote_ip=" + remoteIp;
                        LogS.e("ClientCmdTcpThreadMgr", str);
                        CmdInfoPool.freeCmdInfo(cmd);
                        continue;
                    }

                    byte[] packlenbytes = ByteUtils
                            .int2Bytes(cmd.pack_len);
                    System.arraycopy(packlenbytes, 0, pack_head_data,
                            offset_pack_head, pack_head_length);
                    // 确保每次都是从position 0开始写 最多写12个
                    wrap_head_data.position(0);
                    wrap_head_data.limit(pack_head_data.length);
                    try {
                        socket.write(wrap_head_data);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        str = "SendCmdThread_1() write  cmd_data_head  ERROR"
                                + ",ip=" + remoteIp;
                        LogS.e("ClientCmdTcpThreadMgr", str);
                        CmdInfoPool.freeCmdInfo(cmd);

                        // After a failed header write the payload is not sent. If this link is the
                        // one selected globally, connect() runs right here on the sending thread,
                        // and its first step tears down the current link.
                        if (remoteIp.equals(GlobalData.CURRENT_SELECTED_IP)) {
                            str = "SendCmdThread_1() call createTcpConnect() m_Ip="
                                    + remoteIp;
                            TFFLogUtil.e("ClientCmdTcpThreadMgr", str);

                            connect(remoteIp,
                                    GlobalData.poornet_reconntimeout);
                        }

                        continue;
                    }

                    // Copies exactly pack_len bytes, and the limit keeps the write to that length.
                    System.arraycopy(cmd.data, 0, cmd_data_ByteArr, 0,
                            cmd.pack_len);
                    wrap_cmd_data.position(0);
                    wrap_cmd_data.limit(cmd.pack_len);

                    try {
                        socket.write(wrap_cmd_data);
                    } catch (Exception e2) {
                        // A payload write failure is only logged; the command is still freed
                        // below.
                        e2.printStackTrace();

                        str = "SendCmdThread_2() write  cmd_data  ERROR,ip="
                                + remoteIp;
                        LogS.e("ClientCmdTcpThreadMgr", str);

                    }

                    // Every command written on the normal path goes back to the pool here.
                    CmdInfoPool.freeCmdInfo(cmd);
                } catch (InterruptedException e) {
                    // An interrupt only ends this take(); the loop then checks running again.
                    e.printStackTrace();
                }

            }

            TFFLogUtil.e("ClientCmdTcpThreadMgr", "SendCmdThread() exit.");
        }
    }

    /**
     * 命令接收线程。<br/>
     * <br/>
     * 负责从服务器接收返回的命令，并把结果传入事件监听器
     * 
     */
    class ReadCmdThread extends Thread {
        // 读网络线程工作Socket Channel
        SocketChannel socket = null; 
        String remoteIp;
        int running = 1;

        ReadCmdThread(String remoteIp, SocketChannel socket) {
            this.remoteIp = remoteIp;
            this.socket = socket;
        }

        @Override
        public void run() {
            int byteRead = 0;
            // Replaced from each valid header before it is used.
            int dataLen = 0x350505;
            // The 12-byte header buffer is reused each time. cmdData starts at 1024 bytes and
            // grows for larger frames.
            ByteBuffer break_frame_tag_data = ByteBuffer.allocate(12);
            ByteBuffer cmdData = ByteBuffer
                    .allocate(1024);
            boolean tag_read_err = false;
            String strErr = null;

            TFFLogUtil.e("ClientCmdTcpThreadMgr",
                    "ReadCmdThread() enter loop" + ",client_socket="
                            + socket + ",break_frame_tag_data="
                            + break_frame_tag_data);

            while (1 == running) {
                // 确保每次都是从position 0开始读 最多读12个
                break_frame_tag_data.clear();
                break_frame_tag_data.position(0);
                break_frame_tag_data.limit(12);
                int maxreadbytes = 12;
                tag_read_err = false;

                //收到帧头。类似于：00,00,00,00,00,1,00,00,04,00,00,00
                //第6~9字节按小端存储包长度
                while (maxreadbytes > 0) {
                    try {
                        byteRead = socket.read(break_frame_tag_data);

                        if (-1 == byteRead) {
                            tag_read_err = true;

                            strErr = "ReadCmdThread()_1 call m_client_socket.read(break_frame_tag_data),"
                                    + "-1 == readBytes" + ",ip=" + remoteIp;
                            TFFLogUtil.e("ClientCmdTcpThreadMgr", strErr);
                            break;
                        }

                        maxreadbytes -= byteRead;
                    } catch (IOException ex) {
                        tag_read_err = true;
                        ex.printStackTrace();

                        strErr = "ReadCmdThread()_1 call m_client_socket.read(break_frame_tag_data) failed"
                                + ",ip=" + remoteIp;
                        TFFLogUtil.e("ClientCmdTcpThreadMgr", strErr);
                        break;
                    }
                }

                if (tag_read_err) {
                    strErr = "ReadCmdThread()_1 is error,break loop"
                            + ",1 == tag_read_err" + ",ip=" + remoteIp;
                    TFFLogUtil.e("ClientCmdTcpThreadMgr", strErr);
                    break;
                }

                break_frame_tag_data.flip();
                byte[] tag_byte_array = break_frame_tag_data.array();
                // A valid header has zeros in bytes 0–4 and 1 in byte 5.
                boolean bFind = (tag_byte_array[0] == 0
                        && tag_byte_array[1] == 0
                        && tag_byte_array[2] == 0
                        && tag_byte_array[3] == 0
                        && tag_byte_array[4] == 0
                        && 1 == tag_byte_array[5]);
                if (bFind) {
                    // Little-endian decode of bytes 6–9. The masks stop a negative byte from
                    // sign-extending: bytes 04 00 00 00 give 4, and FF 00 00 00 gives 255 rather
                    // than -1.
                    dataLen = tag_byte_array[6] & 0x000000FF;
                    dataLen |= (tag_byte_array[7] << 8) & 0x0000FF00;
                    dataLen |= (tag_byte_array[8] << 16) & 0x00FF0000;
                    dataLen |= (tag_byte_array[9] << 24) & 0xFF000000;
                    // Lengths from 1 to 2048000 are accepted. From here on, bFind true means the
                    // header is rejected.
                    if ((0 < dataLen) && (dataLen <= 2048000)) {// 2M
                        bFind = false;
                    } else {
                        bFind = true;
                        strErr = "ReadCmdThread()_1 error,0 < pic_data_len = "
                                + dataLen;
                        TFFLogUtil.e("ClientCmdTcpThreadMgr", strErr);
                    }
                } else {
                    // 帧头不匹配，丢弃
                    bFind = true;
                }

                // 此时bFind为true表示帧头无效，跳过
                if (bFind) {
                    // A rejected header is dropped as a whole and the next 12 bytes are read as a
                    // new header; the stream is not rescanned one byte at a time.
                    continue;
                }

                // 确保每次都是从position 0开始读 最多读dataLen个
                if (cmdData.capacity() < dataLen) {
                    // The buffer grows to exactly dataLen and never shrinks: a 5000-byte frame
                    // replaces the 1024-byte buffer with a 5000-byte one, which later smaller
                    // frames reuse.
                    cmdData = ByteBuffer.allocate(dataLen);
                }
                cmdData.clear();
                cmdData.position(0);
                cmdData.limit(dataLen);

                tag_read_err = false;
                int maxReadBytes = dataLen;
                // The loop reads exactly dataLen bytes of payload, with the same end-of-stream and
                // exception handling as the header loop.
                while (maxReadBytes > 0) {
                    try {
                        byteRead = socket.read(cmdData);

                        if (-1 == byteRead) {
                            tag_read_err = true;

                            strErr = "ReadCmdThread()_2"
                                    + "-->call m_client_socket.read(heart_beat_data),"
                                    + "-1 == readBytes" + ",ip=" + remoteIp;
                            TFFLogUtil.e("ClientCmdTcpThreadMgr", strErr);
                            break;
                        }

                        maxReadBytes -= byteRead;
                    } catch (IOException ex) {

                        strErr = "ReadCmdThread()_2"
                                + "-->call m_client_socket.read(heart_beat_data)"
                                + " caught IOException" + ",ex_name="
                                + ex.toString() + ",ex_Message="
                                + ex.getMessage();
                        TFFLogUtil.e("ClientCmdTcpThreadMgr", strErr);
                        tag_read_err = true;
                        ex.printStackTrace();
                        break;
                    }
                }
                if (tag_read_err) {
                    strErr = "ReadCmdThread()_2 is error,break loop"
                            + ",1 == tag_read_err" + ",ip=" + remoteIp;
                    TFFLogUtil.e("ClientCmdTcpThreadMgr", strErr);
                    break;
                }

                // array() returns the whole backing array, so bytes past dataLen may be left over
                // from an earlier, larger frame.
                byte[] data = cmdData.array();
                
                // 命令字位于数据第3、4字节
                int cmdType = ByteUtils.byteToInt(data, 3, 2);

                // With no udpService the frame is read and dropped. 162 and 300–309 are dispatched
                // without dataLen; all other types receive it.
                if (ClientApplication.getInstance().udpService!=null) {
                    if (162 == cmdType) {
                        ClientApplication.getInstance().udpService.handleCmd(data, remoteIp);
                    } else if (cmdType >= 300 && cmdType <= 309){
                        TransferManager.getInstance().processCommand(cmdType, data, remoteIp);
                    }else {
                        ClientApplication.getInstance().udpService.handleCmd(data,
                                dataLen, remoteIp);
                    }
                }
            }
            // A link the receiver ended or that failed (not one disconnect or a new connect closed)
            // is no longer reported as connected; the next connect or disconnect closes it.
            connState.lock.lock();
            // The lock makes this check and openClientSocket2 or closeClientSocket2 run one at a
            // time.
            if (connState.socket == socket) {
                connectedTag = 0;
            }
            connState.lock.unlock();
            TFFLogUtil.e("ClientCmdTcpThreadMgr", "ReadCmdThread() exit run"
                    + ",ip=" + remoteIp);
        }
    }
}
