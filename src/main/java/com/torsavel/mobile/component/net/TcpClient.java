/*
 * Keeps one TCP connection to a server on port 7890 and carries length-framed commands across it.
 * openClientSocket3 drops any earlier link, starts a helper thread to connect and waits up to the
 * timeout. If a channel is then stored in the shared state, it starts a sender that drains a
 * static queue filled by enqueueCmd, and a reader that hands each received frame to the
 * application's udpService. Both directions use a 12-byte header: five zero bytes, a 1 in byte 5,
 * and the payload length in bytes 6 to 9, which the reader decodes little-endian.
 * closeClientSocket3 closes the channel under the state lock, stops both threads and empties the
 * queue.
 */
package com.torsavel.mobile.component.net;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.torsavel.mobile.bean.CmdInfo;
import com.torsavel.mobile.common.CmdInfoPool;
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

public class TcpClient {
	/**
	 * Static, so every TcpClient shares one queue of at most 128 commands; it outlives connections
	 * and is emptied by closeClientSocket3.
	 */
	private static BlockingQueue<CmdInfo> cmdQueue = new ArrayBlockingQueue<CmdInfo>(128);

	/**
	 * Channel, peer ip and connect count shared by openSocketChannel, openClientSocket3 and
	 * closeClientSocket3; read or write them only while holding its lock.
	 */
	ConnectState state = new ConnectState();

	private class ConnectState {
		private SocketChannel channel = null;
		String connectedIp = "";
		int connectCount = 0;
		private Lock lock = new ReentrantLock();
	}

	private class ChannelHolder {
		private SocketChannel channel = null;
	}

	int maxConnectCount = 10000;

	private SendCmdThread sendThread;
	private ReadCmdThread readThread;

	/**
	 * Static; set to 1 only after both worker threads exist, and reset to 0 by closeClientSocket3.
	 */
	private static int connectedFlag = 0;

	public TcpClient() {
	}

	public static int getConnectedFlag() {
		return connectedFlag;
	}

	/**
	 * Never blocks: when the queue already holds 128 commands, the new one goes back to the pool
	 * and is dropped.
	 */
	public static void enqueueCmd(CmdInfo cmdInfo) {
		if (!cmdQueue.offer(cmdInfo)) {
			CmdInfoPool.freeCmdInfo(cmdInfo);
		}
	}

	/**
	 * Sends each queued command as a 12-byte header followed by pack_len bytes of data, and
	 * returns every CmdInfo it takes to the pool.
	 */
	class SendCmdThread extends Thread {
		String ip;
		SocketChannel socket;
		int running = 1;

		SendCmdThread(String ip, SocketChannel socket) {
			this.ip = ip;
			this.socket = socket;
		}

		public void run() {
			CmdInfo cmdInfo;
			// Bytes 0 to 4 stay zero and byte 5 is fixed at 1; only the length field in bytes 6 to
			// 9 changes per command, so one header array serves every send.
			byte[] head_data_bytes = new byte[12];

			head_data_bytes[5] = 0x01;

			ByteBuffer cmd_data_head = ByteBuffer.wrap(head_data_bytes);
			ByteBuffer cmd_data = ByteBuffer.allocate(1024);

			TFFLogUtil.e("heartbeat_tcp", "SendCmdThread() enter loop.");
			// Clearing running alone does not end this loop while take() blocks;
			// closeClientSocket3 also queues a stop_tag command to wake it.
			label: while (1 == running) {
				try {
					cmdInfo = cmdQueue.take();
					if (null == cmdInfo) {
						continue;
					}

					if (1 == cmdInfo.stop_tag) {
						TFFLogUtil.e("heartbeat_tcp", "SendThread.run() exit,"
								+ "for accept stop_tag,remote_ip=" + ip);
						CmdInfoPool.freeCmdInfo(cmdInfo);
						break label;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}

				if (null == socket) {
					TFFLogUtil.e("heartbeat_tcp", "SendThread.run() exit,"
							+ " client_socket == null,remote_ip=" + ip);
					CmdInfoPool.freeCmdInfo(cmdInfo);
					continue;
				}

				// Copies the four bytes from ByteUtils.int2Bytes into the length field; resetting
				// position and limit makes each write send the full 12 bytes.
				System.arraycopy(ByteUtils.int2Bytes(cmdInfo.pack_len), 0,
						cmd_data_head.array(), 6, 4);
				cmd_data_head.position(0);
				cmd_data_head.limit(12);
				try {
					socket.write(cmd_data_head);
				} catch (Exception e) {
					e.printStackTrace();
					TFFLogUtil.e("heartbeat_tcp", "SendCmdThread_1() write  cmd_data_head  ERROR,ip="
							+ ip);
					CmdInfoPool.freeCmdInfo(cmdInfo);
					TFFLogUtil.e("heartbeat_tcp", ("SendCmdThread_1() to checkAndReconnectTcp()"));
					// After a failed header write the payload is skipped and the loop waits for
					// the next command; the channel is left open.
					continue;
				}

				// The payload is copied into a reused 1024-byte buffer, limited to pack_len bytes.
				System.arraycopy(cmdInfo.data, 0, cmd_data.array(), 0, cmdInfo.pack_len);
				cmd_data.position(0);
				cmd_data.limit(cmdInfo.pack_len);
				try {
					socket.write(cmd_data);
				} catch (Exception e) {
					e.printStackTrace();
					TFFLogUtil.e("heartbeat_tcp", "SendCmdThread_2() write  cmd_data  ERROR,ip="
							+ ip);
				}
				// Also reached when the payload write failed, so the command is freed on every
				// path.
				CmdInfoPool.freeCmdInfo(cmdInfo);
			}
			TFFLogUtil.e("heartbeat_tcp", "SendCmdThread() exit.");
		}
	}

	/**
	 * Reads frames until the channel fails or reaches end of stream, then exits; clearing running
	 * only takes effect between frames.
	 */
	class ReadCmdThread extends Thread {
		String ip;
		SocketChannel socket;
		int running = 1;

		ReadCmdThread(String ip, SocketChannel socket) {
			this.ip = ip;
			this.socket = socket;
		}

		public void run() {
			int file_data_len = 0;
			ByteBuffer break_frame_tag_data = ByteBuffer.allocate(12);
			// Starts at 1024 bytes and is replaced by a larger buffer when a frame needs it; it
			// never shrinks.
			ByteBuffer heart_beat_data = ByteBuffer.allocate(1024);

			TFFLogUtil.e("heartbeat_tcp", "ReadCmdThread() enter loop,client_socket=" + socket
					+ ",break_frame_tag_data=" + break_frame_tag_data);
			label: while (1 == running) {
				break_frame_tag_data.clear();
				break_frame_tag_data.position(0);
				break_frame_tag_data.limit(12);
				int want_recv_length = 12;
				boolean tag_read_err = false;
				// A read may return fewer bytes than asked for, so this loops until all 12 header
				// bytes have arrived. An IOException or -1 ends the thread; closing the channel
				// makes a blocked read throw, which is how this thread stops.
				while (want_recv_length > 0) {
					int readBytes;
					try {
						readBytes = socket.read(break_frame_tag_data);
					} catch (IOException e) {
						e.printStackTrace();
						TFFLogUtil.e(
								"heartbeat_tcp",
								"ReadCmdThread()_1 call m_client_socket.read(break_frame_tag_data)"
										+ " failed,ip=" + ip);
						tag_read_err = true;
						break;
					}
					if (-1 == readBytes) {
						TFFLogUtil
								.e(
										"heartbeat_tcp",
										"ReadCmdThread()_1 call m_client_socket.read(break_frame_tag_data),-1 == readBytes,ip="
												+ ip);
						tag_read_err = true;
						break;
					}
					want_recv_length -= readBytes;
				}

				if (tag_read_err) {
					TFFLogUtil.e("heartbeat_tcp", "ReadCmdThread()_1 is error,break loop,"
							+ "1 == tag_read_err,ip=" + ip);
					break label;
				}

				boolean tag_check_err = true;
				break_frame_tag_data.flip();
				byte[] cmdDataArray = break_frame_tag_data.array();
				// Bytes 0 to 4 must be zero and byte 5 must be 1. For example, bytes 6 to 9 of
				// 0x00, 0x04, 0x00, 0x00 decode to 0x04 << 8 = 1024, and lengths outside 1 to
				// 2048000 reject the header.
				if (cmdDataArray[0] == (byte) 0x00 && cmdDataArray[1] == (byte) 0x00
						&& cmdDataArray[2] == (byte) 0x00 && cmdDataArray[3] == (byte) 0x00
						&& cmdDataArray[4] == (byte) 0x00 && 1 == cmdDataArray[5]) {
					tag_check_err = false;

					// little-endian payload length in bytes 6..9
					file_data_len = (0x000000FF & cmdDataArray[9]) << 24
							| (0x000000FF & cmdDataArray[8]) << 16
							| (0x000000FF & cmdDataArray[7]) << 8 | 0x000000FF
							& cmdDataArray[6];

					if (file_data_len <= 0 || file_data_len > 2048000) {
						tag_check_err = true;
						TFFLogUtil.e("heartbeat_tcp", "ReadCmdThread()_1 error,0 < pic_data_len = "
								+ file_data_len);
					}
				}

				// A rejected header consumes nothing more; the next 12 bytes of the stream are
				// read as a new header.
				if (tag_check_err) {
					continue;
				}

				// For example, a 5000-byte frame replaces the 1024-byte buffer with a 5000-byte
				// one, which is kept for later frames.
				if (file_data_len > heart_beat_data.capacity()) {
					heart_beat_data = ByteBuffer.allocate(file_data_len);
				}
				heart_beat_data.clear();
				heart_beat_data.position(0);
				heart_beat_data.limit(file_data_len);
				int recv_data_len = file_data_len;

				// Reads exactly file_data_len bytes in the same way as the header; a failure or
				// end of stream stops the thread.
				while (recv_data_len > 0) {
					int readBytes;
					try {
						readBytes = socket.read(heart_beat_data);
					} catch (IOException e) {
						TFFLogUtil.e("heartbeat_tcp",
								"ReadCmdThread()_2-->call m_client_socket.read(heart_beat_data)"
										+ " caught IOException,ex_name=" + e.toString() + ",ex_Message="
										+ e.getMessage());
						e.printStackTrace();
						tag_read_err = true;
						break;
					}

					if (-1 == readBytes) {
						TFFLogUtil
								.e(
										"heartbeat_tcp",
										"ReadCmdThread()_2-->call m_client_socket.read(heart_beat_data)"
												+ ",-1 == readBytes,ip=" + ip);
						tag_read_err = true;
						break;
					}
					recv_data_len -= readBytes;
				}

				if (tag_read_err) {
					TFFLogUtil.e("heartbeat_tcp",
							"ReadCmdThread()_2 is error,break loop,"
									+ "1 == tag_read_err,ip=" + ip);
					break label;
				}

				// The backing array is handed over whole, so its length is the buffer's capacity,
				// not file_data_len. Frames are dropped when there is no udpService.
				ClientApplication app = ClientApplication.getInstance();
				if (app.udpService != null) {
					app.udpService.onCmdBytes(heart_beat_data.array(), ip);
				}

			}
			TFFLogUtil.e("heartbeat_tcp", "ReadCmdThread() exit run,ip=" + ip);
		}
	}

	// ----------------------------------------------------------------------
	private class ConnectTimeoutThread extends Thread {
		private SocketChannel channel;

		/**
		 * Checks connectFinished once a second; at the sixth check (sec_count is 5 before the
		 * increment), about six seconds in, it calls finishConnect on the channel and stops.
		 */
		public ConnectTimeoutThread(SocketChannel ch) {
			this.channel = ch;
		}

		@Override
		public void run() {
			int sec_count = 0;
			while (connectFinished != 1) {
				SystemClock.sleep(1000);

				if (sec_count++ > 4) {
					if (null != channel) {
						try {
							channel.finishConnect();
							TFFLogUtil.e("heartbeat_tcp",
									"ConnectTimeoutThread"
											+ " call socketChannel.finishConnect()");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					TFFLogUtil
							.e("heartbeat_tcp",
									"ConnectTimeoutThread"
											+ " call socketChannel.connect() timeout and "
											+ "call finishConnect()");
					break;
				}
			}
		}
	}


	/**
	 * Set only after a successful open and cleared on close; closeClientSocket3 acts only on an ip
	 * equal to it.
	 */
	private String serverIp = null;
	Object waitLock = 0;
	private Thread connectThread = null;
	/**
	 * Set to 1 by openSocketChannel once connect() returns; ConnectTimeoutThread polls it.
	 */
	private int connectFinished = 0;

	// ----------------------------------------------------------------------
	/**
	 * create the thread to connect to the socket server.
	 * @return 0 on success, 1 for an invalid ip, 2 if connecting failed,
	 *         3 if no channel is available.
	 */
	public int openClientSocket3(String ip, int timeout) {
		TFFLogUtil
		.e("heartbeat_tcp",
				"openClientSocket() start -- who = "
						+ LogS.whoCalledMe(2));

		// Rejects null, empty and the wildcard address before the current connection is touched.
		if (ip == null || ip.isEmpty() || ip.equals("0.0.0.0")) {
			TFFLogUtil.e("heartbeat_tcp", "openClientSocket()"
					+ " failed, server_ip=" + ip
					+ ",rstCode=1");
			return 1;
		}

		// Closes the connection serverIp names, which nulls the worker thread fields so they are
		// recreated below for the new channel.
		disconnect();

		SystemClock.sleep(80);

		int server_port = 7890;

		// One-element array through which the opener thread reports a result; 0 means no failure
		// was reported.
		int[] rstCodeTag = new int[1];
		rstCodeTag[0] = 0;

		LogS.e("heartbeat_tcp", ("createThreadToOpenClientSocket() enter. server_ip="
		+ ip));


		if (null != connectThread) {
			connectThread.interrupt();
			connectThread = null;
		}
		connectThread = new Thread(new HeartbeatSocketOpener(this, rstCodeTag, ip, server_port));
		connectThread.start();

		int callCode = 0; // 成功

		synchronized (waitLock) {
			try {
				// Returns on notify or after timeout milliseconds; a timeout of 0 waits until
				// notified. If time runs out with the slot still 0, callCode stays 0 and the
				// channel check below decides the result.
				waitLock.wait(timeout);
				if (0 != rstCodeTag[0]) {
					callCode = 1; // 失败
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				callCode = 2; // 异常
			}
		}

		if (null != connectThread) {
			connectThread.interrupt();
			connectThread = null;
		}
		TFFLogUtil.e("heartbeat_tcp",
				"createThreadToOpenClientSocket() exit."
						+ " rstCode=" + callCode);

		if (0 != callCode) {
			TFFLogUtil.e("heartbeat_tcp",
					"createTcpConnect() failed," + "server_ip=" + ip
							+ ",callCode=" + callCode + ",rstCode=2");
			return 2;
		}

		ChannelHolder channelHolders = new ChannelHolder();
		channelHolders.channel = null;
		// openSocketChannel holds this lock for the whole connect, so this waits until any connect
		// in progress has ended.
		state.lock.lock();
		if (state.channel != null) {
			channelHolders.channel = state.channel;
		}
		state.lock.unlock();
		if (null == channelHolders.channel) {
			TFFLogUtil.e("heartbeat_tcp",
					"createTcpConnect() failed," + "server_ip=" + ip
							+ ",callCode=" + callCode + ",rstCode=3");
			return 3;
		}

		// Both threads get the same channel and ip; they are created only if closing cleared them.
		if (null == sendThread) {
			sendThread = new SendCmdThread(ip, channelHolders.channel);
			sendThread.start();
		}

		if (null == readThread) {
			readThread = new ReadCmdThread(ip, channelHolders.channel);
			readThread.start();
		}

		connectedFlag = 1;
		serverIp = ip;

		LogS.e("heartbeat_tcp", "createTcpConnect()"
				+ " server_ip=" + ip + ",tag_connected=1");

		return 0;
	}
	
	// ----------------------------------------------------------------------
	public void disconnect() {
		// Passes the current serverIp, so the ip check in closeClientSocket3 passes unless nothing
		// is connected.
		TFFLogUtil.e("heartbeat_tcp", "exit() connected_ip=" + serverIp);
		closeClientSocket3(serverIp);
	}

	public void closeClientSocket3(String ip) {
		TFFLogUtil.e("heartbeat_tcp", "exit() enter, ip=" + ip);
		// Does nothing unless ip equals the connected serverIp; null or empty on either side is
		// ignored.
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(serverIp)
				|| !serverIp.equals(ip)) {
			TFFLogUtil.e("heartbeat_tcp", "exit() failed, ip=" + ip + ", connected_ip=" + serverIp);
			return;
		}
		TFFLogUtil.e("heartbeat_tcp", "exit() call closeClientSocket().");

		Log.e("heartbeat_tcp", "closeClientSocket() enter called by who=" + LogS.whoCalledMe(2));
		// Closing under the lock first waits out any connect in progress; the close also makes a
		// read blocked in ReadCmdThread throw.
		state.lock.lock();
		if (state.channel != null) {
			try {
				state.channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		state.channel = null;
		state.connectedIp = "";
		state.lock.unlock();
		Log.e("heartbeat_tcp", "closeClientSocket() exit.");

		if (null != sendThread) {
			TFFLogUtil.e("heartbeat_tcp", "SendCmdThread.exit() enter");
			TFFLogUtil.e("heartbeat_tcp", "SendCmdThread.stopThread() enter");
			// take() blocks, so the flag alone cannot stop the thread; a stop_tag command is
			// queued to wake it.
			sendThread.running = 0;

			// queue a stop marker so the send thread leaves its blocking take()
			CmdInfo stopInfo = CmdInfoPool.allocateCmdInfo();
			TFFLogUtil.e("heartbeat_tcp", "SendCmdThread.sendStopData() enter,ip=" + sendThread.ip);
			if (stopInfo == null) {
				TFFLogUtil.e("heartbeat_tcp",
						"SendCmdThread.sendStopData() call allocateGeneralCmdInfoObj() failed,ip=" + sendThread.ip);
			} else {
				stopInfo.stop_tag = 1;
				if (!cmdQueue.offer(stopInfo)) {
					TFFLogUtil.e("heartbeat_tcp",
							"SendCmdThread.sendStopData() call generalTcpCmd_queue.offer() error");
					CmdInfoPool.freeCmdInfo(stopInfo);
				}
			}
			// Gives the send thread a short time to take the marker; if it has not done so, the
			// marker is freed with the rest of the queue.
			SystemClock.sleep(50);

			TFFLogUtil.e("heartbeat_tcp", "SendCmdThread.clearQueue() enter,ip=" + sendThread.ip);
			// Frees every pending command, so commands queued before a close are never sent on a
			// later connection; poll can return null if another thread took the last one.
			while (cmdQueue.size() > 0) {
				CmdInfo pending = cmdQueue.poll();
				if (pending != null) {
					CmdInfoPool.freeCmdInfo(pending);
				}
			}
			sendThread = null;
		}

		if (null != readThread) {
			TFFLogUtil.e("heartbeat_tcp", "ReadCmdThread() call exit(),ip=" + readThread.ip);
			// The read thread is not joined; it ends on its own once its read fails on the closed
			// channel.
			readThread.running = 0;
			readThread = null;
		}

		connectedFlag = 0;
		serverIp = null;

		TFFLogUtil.e("heartbeat_tcp", "exit() exit.");
	}

	/**
	 * Opens a blocking channel to ip:port and stores it in client.state on success. Returns 0 when
	 * connected, 1 when connect() reports not connected, and 2 on any exception.
	 */
	static int openSocketChannel(TcpClient client, String ip, int port) {
		int rstCode = 0; // 成功
		SocketChannel channel = null;
		InetSocketAddress socketAddress = new InetSocketAddress(ip, port);

		LogS.e("server_ip=" + ip + ",port=" + port);
		client.state.lock.lock();
		try {
			channel = SocketChannel.open();
			channel.socket().setReuseAddress(true);
			channel.socket().setTcpNoDelay(true);
			channel.socket().setTrafficClass(4);

			// Started before connect() so it can act if connect() has not returned after about six
			// seconds.
			ConnectTimeoutThread check_timeout = client.new ConnectTimeoutThread(channel);
			check_timeout.start();

			boolean connected = channel.connect(socketAddress);
			// Set whether connect() returned true or false; an exception from connect() skips it.
			client.connectFinished = 1;
			if (connected) {
				rstCode = 0;
				client.state.channel = channel;
				client.state.connectedIp = ip;
				// With maxConnectCount at 10000, the 10001st successful connect resets the count
				// to 1.
				client.state.connectCount++;
				if (client.maxConnectCount < client.state.connectCount) {
					client.state.connectCount = 1;
				}
			} else {
				rstCode = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception, state.channel, connectedIp and connectCount keep their previous
			// values.
			rstCode = 2;
			LogS.e("openClientSocket() failed, e=" + e.toString());
		} finally {
			client.state.lock.unlock();
		}
		return rstCode;
	}
}
