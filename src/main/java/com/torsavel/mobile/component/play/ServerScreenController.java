/*
 * Shows a remote screen stream received over TCP and sends touch, pen and key commands back over
 * UDP. openSocket2 connects and, in H.264 mode, starts a HardVideoPlay decoder on the visible
 * surface; ReadScreenDataThread reads framed packets from the shared socket and passes them to
 * picQueue (image mode) or to the decoder's frameQueue (H.264). RefreshSurfaceThread decodes
 * queued images into bitmaps for the image view, and CheckTimeOutThread reports a timeout when
 * lastRecvTime stops advancing. Socket state is guarded by socketLock, and the reader works on a
 * copy taken each loop. initViews must run first because every other method uses its views;
 * stopThread2 ends a session by clearing the run flags, calling reset and waking the refresh
 * thread.
 */
package com.torsavel.mobile.component.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.PicDataInfo;
import com.torsavel.mobile.common.CmdInfoPool;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.common.RemoteValues;
import com.torsavel.mobile.common.What;
import com.torsavel.mobile.component.mark.Paintview;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.photo.TouchRemoteImageView;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.HardVideoPlay;
import com.torsavel.mobile.utils.LogS;
import com.torsavel.mobile.utils.SpsParser;
import com.torsavel.mobile.utils.TFFLogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most fields are read and written both by the UI thread and by the three worker threads; only
 * socketInfo and touchPacket have locks of their own.
 */
public class ServerScreenController {
    String logTag = "ScreenPicThread";
    ReadScreenDataThread readScreenDataThread;//从服务器读取数据
    RefreshSurfaceThread refreshSurfaceThread;//显示图片数据
    CheckTimeOutThread checkTimeOutThread;//检查接收超时
    /**
     * startThreads sets these to 1 and stopThread2 sets them to 0; each worker loop checks its own
     * flag once per pass, so a thread stops only when it next reaches that check.
     */
    private int readRunning = 1;//1 表示在运行状态
    private int refreshRunning = 1;//1 表示在运行状态
    private int checkRunning = 1;//1 表示在运行状态
    /**
     * Holds at most 10 entries, so the reader blocks on put in image mode until the refresh thread
     * takes one; stopThread2 also offers an exit marker here.
     */
    BlockingQueue<PicDataInfo> picQueue = new ArrayBlockingQueue<PicDataInfo>(10);//数据队列
    /**
     * The reader uses this to decide whether each packet carries an extra 8-byte head and which
     * queue receives the payload; openSocket2 creates a decoder only when it is 1.
     */
    private int dataFormat = 1;//视频数据的格式，0表示图片，1表示h264
    /**
     * A negative value means nothing has been received since reset or dropSocket, and
     * CheckTimeOutThread skips its check while the value is negative.
     */
    public long lastRecvTime = -1L;//最后一次接收数据的时间
    int displayWidth = 0;
    int displayHeight = 0;
    /**
     * Written only while socketLock is held; the reader never uses it directly but reads a
     * snapshot made by copySocketInfo.
     */
    private SocketInfo socketInfo = new SocketInfo();//记录socket连接
    private Lock socketLock = new ReentrantLock();//socket操作锁
    private long lastTouchTime = 0L;//最后一次触摸时间
    /**
     * Layout of the 72 bytes: byte 0 is 2, bytes 1 to 60 hold up to ten 6-byte pointer records,
     * byte 61 the pointer count, byte 62 the mode, bytes 63 to 66 the action, bytes 67 to 70 the
     * pen color and byte 71 the pen width.
     */
    private byte[] touchPacket = new byte[72];//触摸数据包
    private Lock touchLock = new ReentrantLock();//保护touchPacket
    private int penWidth = 3;//绘图工具的宽度（粗细）
    /**
     * As an Android ARGB int this equals 0xFFFF0000, the value that initViews sets again.
     */
    private int penColor = -65536;//绘图工具颜色
    HardVideoPlay hardVideoPlay;//用作控制视频播放的对象
    FrameSizeInfo frameSize;
    /**
     * Static, so every instance shares it; the reader overwrites both values with the size found
     * in each new SPS.
     */
    static int videoWidth = 1920;//视频宽
    static int videoHeight = 1080;
    SurfaceView surfaceView;//视频展示控件
    TextureView textureView;//视频展示控件
    private TouchRemoteImageView remoteImageView;//用作展示图片模式控件
    /**
     * This is the size of the local view that touch coordinates are scaled from. initViews
     * replaces these defaults, first with the display metrics and then with the measured layout
     * size, and stores the longer side as the width.
     */
    int screenWidth = 1280;//屏幕宽
    int screenHeight = 720;
    /**
     * Set by mode 2 when the paint view is hidden; modes 0 and 1 clear it and restore the paint
     * view.
     */
    private boolean paintHidden = false;//标记绘图控件是否隐藏
    private boolean drawing = false;//是否处于绘图模式
    RelativeLayout subView;//外层布局
    Paintview paintView;//绘图工具

    /**
     * initViews attaches this to paintView, and setPlayMode attaches it again for every mode
     * except -1, which detaches it.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
                /*
            motionEvent.getAction() 和 motionEvent.getActionMasked() 都表示触屏方式
            动作类型
            ACTION_DOWN：手指压到屏幕
            ACTION_MOVE：手指在屏幕上移动
            ACTION_UP：手指离开屏幕

            ACTION_POINTER_DOWN：有非主要的手指按下(即按下之前已经有手指在屏幕上)
            ACTION_POINTER_UP：有非主要的手指抬起(即抬起之后仍然有手指按在屏幕上)
            */
            sendTouchEvent(motionEvent);
            // Returning true consumes the event, which keeps the later MOVE and UP events of the
            // same gesture coming to this view.
            return true;
        }
    };

    /**
     * 发送触摸信息给服务器
     * @param motionEvent
     */
    void sendTouchEvent(MotionEvent motionEvent) {
        // The raw action keeps the pointer index bits of POINTER_DOWN and POINTER_UP and is
        // written once into bytes 63 to 66; the masked action has those bits removed and is
        // written into every pointer record.
        int action = motionEvent.getAction();
        int masked_action = motionEvent.getActionMasked();
        int point_count = motionEvent.getPointerCount();

        // Only MOVE events are throttled, and lastTouchTime is updated only by MOVE events, so
        // DOWN and UP always pass.
        if(MotionEvent.ACTION_MOVE == action)
        {
            /**
             * 手指在屏幕上移动时的实现
             * 每隔10毫秒 才能处理一次
             */
            long cur_time = SystemClock.uptimeMillis();
            // Drops a MOVE that comes 10 ms or less after the last MOVE that was sent. Example:
            // last sent at 1000, a MOVE at 1008 is dropped, and one at 1011 is sent and becomes
            // the new reference.
            if((cur_time - lastTouchTime) <= 10 )
            {
                return;
            }
            lastTouchTime = cur_time;
        }

        // In mode 0 the local paint is wiped on every event, so no stroke stays visible; in mode 1
        // the stroke is drawn locally and also sent to the remote side.
        if(GlobalData.g_server_screen_mode == 0)
        {
            paintView.clear();
        }else
        {
            //处理手指绘图事件
            paintView.handleTouch(motionEvent.getX(),motionEvent.getY(),motionEvent.getAction());
            if(motionEvent.getAction() == MotionEvent.ACTION_MOVE)
            {
                drawing = true;
            }
        }
        // The lock covers both building the packet and sending it, so another caller cannot
        // overwrite touchPacket before it is sent.
        touchLock.lock();//多线程操作touchPacket 需要加锁管理
        touchPacket[0] = 2;
        touchPacket[61] = (byte)point_count;//手指个数
        touchPacket[62] = (byte)GlobalData.g_server_screen_mode;//投屏模式
        byte[] buffer = ByteUtils.int2Bytes(action);
        System.arraycopy(buffer,0,touchPacket,63,4);
        //把绘图颜色 分解 放到数组里 然后发送
        buffer = ByteUtils.int2Bytes(penColor);
        System.arraycopy(buffer,0,touchPacket,67,4);
        //把画笔宽度 放进数组
        touchPacket[71] = (byte)penWidth;

        // At most 10 pointers fit in bytes 1 to 60; any extra pointers are left out, but byte 61
        // still holds the full pointer count.
        for(int i=0;i<point_count&&i<10;++i)
        {
            touchPacket[1+i*6] = (byte)masked_action;
            touchPacket[2+i*6] = (byte)i;

            // The casts to int drop the fractional part before the value is clamped and scaled.
            float src_x = (int)motionEvent.getX(i);
            float src_y = (int)motionEvent.getY(i);
            // Coordinates are clamped to the range 1 to size minus 1. Example: with a width of
            // 1280, x = -5 becomes 1 and x = 1300 becomes 1279.
            if(src_x <= 0)
            {
                src_x = 1;
            }
            if(src_x >= screenWidth)
            {
                src_x = screenWidth-1;
            }
            if(src_y <= 0)
            {
                src_y = 1;
            }
            if(src_y >= screenHeight)
            {
                src_y = screenHeight-1;
            }

            // Scales the value from view pixels to the server's pixels and stores it low byte
            // first. Example: src_x 640 on a 1280-wide view with a 1920-wide server gives 960,
            // stored as 0xC0 then 0x03.
            int win_x = (int)((src_x*(float) GlobalData.g_server_screen_width)/(float) screenWidth);
            touchPacket[3+i*6] = (byte)(win_x&0xff);
            touchPacket[4+i*6] = (byte)((win_x>>8)&0xff);

            int win_y = (int)((src_y*(float) GlobalData.g_server_screen_height)/(float) screenHeight);
            touchPacket[5+i*6] = (byte)(win_y&0xff);
            touchPacket[6+i*6] = (byte)((win_y>>8)&0xff);
        }
        //把触摸信息发送给被控端
        ClientApplication.getInstance().udpService.sendDocumentHeader(
                GlobalData.CURRENT_SELECTED_IP,touchPacket);

        // The packet goes to GlobalData.CURRENT_SELECTED_IP; the lock is released only once the
        // send call has returned.
        touchLock.unlock();
    }

    /**
     * Does nothing when the paint view is missing or not shown; otherwise it clears the view on
     * the UI thread 20 ms later.
     */
    public void scheduleClearPaint() {
        if(null==paintView||!paintView.isShown())return;

        paintView.postDelayed(new Runnable() {
            @Override
            public void run() {
                paintView.clear();
            }
        },20);
    }

    /**
     * Mode values as handled here: -1 freezes the marks, 0 forwards touches, 1 draws with the pen,
     * 2 hides the paint view and gives touch to the image view, 3 and 6 clear marks, 4 sends Home
     * and 5 sends Back.
     */
    public void setPlayMode(int screen_mode) {
        TFFLogUtil.e(logTag,"setServerScreenPlayMode() mode = " + screen_mode);
        // Mode -1 uses paintView without a null check, so initViews must already have run.
        if(-1 == screen_mode)
        {
            paintView.clear();
            paintView.setVisibility(View.VISIBLE);
            paintView.setOnTouchListener(null);
            sendPlayCommand(RemoteValues.REMOTE_VALUE_MARK_CLEAN);
        }else
        {
            paintView.setOnTouchListener(touchListener);
        }

        // The global mode set here is written into byte 62 of each touch packet and decides
        // whether sendTouchEvent clears or draws.
        if(0 == screen_mode)//这种写法很少见，为避免将等于号写成赋值，但意思一样
        {
            GlobalData.g_server_screen_mode = 0;
            if(paintHidden)
            {
                paintHidden = false;
                if(paintView != null)
                {
                    paintView.clear();
                    paintView.setVisibility(View.VISIBLE);
                }
                if(remoteImageView != null)
                {
                    remoteImageView.setOnTouchListener(null);
                    remoteImageView.disableTouchControl();
                }
            }
            if(paintView != null)
            {
                paintView.clear();
                paintView.setVisibility(View.VISIBLE);
            }
            sendPlayCommand(RemoteValues.REMOTE_VALUE_ENTER_TOUCH);
        }else if(1 == screen_mode)
        {
            /**
             * 画笔模式
             */

            if(paintHidden)
            {
                // This leaves the state set by mode 2: the paint view is shown again and the image
                // view gives up touch control before pen mode starts.
                paintHidden = false;
                if(paintView != null)
                {
                    paintView.clear();
                    paintView.setVisibility(View.VISIBLE);
                }
                if(remoteImageView != null)
                {
                    remoteImageView.setOnTouchListener(null);
                    remoteImageView.disableTouchControl();
                }
            }
            GlobalData.g_server_screen_mode = 1;
            if(paintView != null)
            {
                paintView.setVisibility(View.VISIBLE);
                paintView.setPenColor(penColor);
                // Pen width is scaled from a 1920-wide reference to the local view. Example: width
                // 3 on a 1280-wide view gives 4.5 pixels.
                paintView.setPenWidth(penWidth *(1920.0f)/screenWidth);
            }
            sendPlayCommand(RemoteValues.REMOTE_VALUE_ENTER_MARK);
        }else if((2 == screen_mode))
        {
            // Touches are still sent as control (mode 0), but with the paint view gone they reach
            // remoteImageView, which enableTouchControl prepares for that.
            GlobalData.g_server_screen_mode = 0;
            paintHidden = true;
            if(paintView != null)
            {
                paintView.clear();
                paintView.setVisibility(View.GONE);
                // The command is sent only when paintView exists.
                sendPlayCommand(RemoteValues.REMOTE_VALUE_ENTER_TOUCH);
            }
            if(remoteImageView != null)
            {
                remoteImageView.enableTouchControl();
            }
        }else if((3 == screen_mode) || (6 == screen_mode))
        {
            // Both modes clear locally; only mode 3 also tells the remote side to clear its marks.
            if(paintView != null)
            {
                paintView.clear();
            }

            if(3 == screen_mode)
            {
                sendPlayCommand(RemoteValues.REMOTE_VALUE_MARK_CLEAN);
            }
        }else if(4 == screen_mode)
        {
            sendPlayCommand(RemoteValues.REMOTE_VALUE_KEY_HOME);
        }else if(5 == screen_mode)
        {
            sendPlayCommand(RemoteValues.REMOTE_VALUE_KEY_BACK);
        }

        // Only modes 0 to 3 change drawing; the other modes keep its previous value.
        if(0 == screen_mode || 2 == screen_mode || 3 == screen_mode)
        {
            drawing = false;
        }else if(1 == screen_mode)
        {
            drawing = true;
        }
    }

    /**
     * The flags are cleared first so that every loop exits at its next check. reset then closes
     * the socket, so a reader blocked in read gets an exception, and the exit marker wakes a
     * refresh thread blocked in take.
     */
    public void stopThread2() {
        TFFLogUtil.e(logTag,logTag+", stopThread() enter...");
        readRunning = 0;
        refreshRunning = 0;
        checkRunning = 0;

        reset();
        {
            // If the pool has no free object, no marker is queued and only the log line records
            // it.
            PicDataInfo msg_data = CmdInfoPool.allocatePicDataInfo();
            if(msg_data != null)
            {
                msg_data.tag_exit = 1;
                picQueue.offer(msg_data);
                // The 200 ms pause gives the refresh thread time to take the marker before the
                // queue is drained.
                SystemClock.sleep(200);
            }else
            {
                TFFLogUtil.e(logTag,"sendExitMsgToPicQ call ObjectManager.allocatePicDataInfoObj() is null.");
            }
        }

        PicDataInfo obj = null;
        // Drains the queue and returns each object to the pool. Example: with two entries, the
        // first poll leaves size 1 and is freed; the second leaves size 0 and breaks, and it is
        // freed after the loop.
        for(;;)
        {
            obj = picQueue.poll();
            if(picQueue.size() <= 0)break;
            if(obj != null)
            {
                CmdInfoPool.freePicDataInfo(obj);
                obj = null;
            }
        }
        if(null != obj)
        {
            CmdInfoPool.freePicDataInfo(obj);
            obj = null;
        }
        TFFLogUtil.e(logTag,logTag+", stopThread() exit...");
    }

    /**
     * Nothing changes while paintView is null, not even the stored width and color; otherwise the
     * width is scaled like in mode 1 and the remote side receives the new style.
     */
    public void setPenStyle(int penWidth, int penColor) {
        if(paintView != null)
        {
            this.penColor = penColor;
            this.penWidth = penWidth;
            paintView.setPenColor(penColor);
            paintView.setPenWidth((penWidth*1920.0f)/screenWidth);
            sendPlayCommand(RemoteValues.REMOTE_VALUE_MARK_SETTING);
        }
    }

    /**
     * 可以刷新surface的布局
     * @param controller
     */
    static void refreshLayout(ServerScreenController controller)
    {
        // Posting to the layout makes AdjustSurfaceRunnable run on the UI thread, because the
        // reader thread calls this method.
        controller.subView.post(new AdjustSurfaceRunnable(controller));
    }

    /**
     * 向被控端 发送命令及绘笔宽度 颜色
     * @param cmd
     */
    private void sendPlayCommand(int cmd) {
        // Does nothing when no device is selected; every command also carries the current pen
        // width and color.
        String curIpAddress = GlobalData.CURRENT_SELECTED_IP;
        if(TextUtils.isEmpty(curIpAddress))return;
        ClientApplication.getInstance().udpService.sendServerScreenRemoteCmd2(curIpAddress, cmd, penWidth, penColor);
    }

    /**
     * Returns 0 when connected, 1 when connect reports false and 2 when an exception is thrown;
     * any non-zero result also posts MSG_OPEN_SOCKET_FAILED with server_seg in arg1.
     */
    public int openSocket2(String server_ip, int port, int server_seg) {
        int rstResult = 0;
        {
            // Each call in H.264 mode makes a new HardVideoPlay and starts it at 1920x1080; the
            // reader restarts it at the real size when the first SPS arrives.
            if(dataFormat == 1)
            {
                hardVideoPlay = new HardVideoPlay(port, "MirrorControl",0);
                hardVideoPlay.init();
                if(GlobalData.screencontrol_surface_type == 0)
                {
                    hardVideoPlay.procPlay2(surfaceView.getHolder().getSurface(),1920,1080,0);
                }else
                {
                    hardVideoPlay.procPlay2(new Surface(textureView.getSurfaceTexture()),1920,1080,0);
                }
            }
            // The old channel is closed and replaced while the lock is held, so copySocketInfo
            // sees either the old connection or the new one, never a mix.
            socketLock.lock();
            if(this.socketInfo.channel != null)
            {
                try {
                    this.socketInfo.channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            this.socketInfo.channel = null;
            InetSocketAddress serSocketAddress = new InetSocketAddress(server_ip,port);

            TFFLogUtil.e(logTag,"server_ip="+server_ip+",port="+port);

            // The do/while(false) runs exactly once.
            do
            {
                try
                {
                    SocketChannel socketChannel = SocketChannel.open();
                    socketChannel.socket().setReuseAddress(true);//允许地址复用
                    socketChannel.socket().setTcpNoDelay(true);//这个socket的TCP_NODELAY 标志告诉TCP/IP协议不要用任何方法缓冲数据并尽可能快的将当前的数据包发送走。 true标志可以降低发包的延迟
                    socketChannel.socket().setTrafficClass(16);//IPTOS_LOWDELAY
                    socketChannel.configureBlocking(true);//这样设置就可以让SocketChannel具有阻塞的能力

                    // A 64 KiB receive buffer; frames longer than this need several reads, which
                    // the reader's loops handle.
                    socketChannel.socket().setReceiveBufferSize(64*1024);

                    // In blocking mode connect returns true once connected, and a failure normally
                    // shows up as an exception, which gives result 2.
                    boolean rst = socketChannel.connect(serSocketAddress);//阻塞模式下会一直等到连接建立或失败
                    if(rst)
                    {
                        this.socketInfo.channel = socketChannel;
                        this.socketInfo.ip = server_ip;
                        this.socketInfo.port = port;
                        this.socketInfo.segId = server_seg;
                        rstResult = 0;
                        TFFLogUtil.e(logTag,"openSocket call connect() success,rstResult="+rstResult);
                    }else
                    {
                        rstResult = 1;
                        TFFLogUtil.e(logTag,"openSocket call connect() failed,rstResult="+rstResult);
                    }
                } catch (Exception e) {
                    rstResult = 2;
                    e.printStackTrace();
                    TFFLogUtil.e(logTag,"openSocket call connect() cause Exception,rstResult="+rstResult);
                }
            }while(false);

            socketLock.unlock();

            if(rstResult != 0)
            {
                Message msg_exit = Message.obtain();
                msg_exit.what = What.MSG_OPEN_SOCKET_FAILED;
                msg_exit.arg1 = server_seg;
                HandlerManager.getInstance().sendMessage(msg_exit);
                TFFLogUtil.e(logTag,"openSocket() failed,after send exit msg to screen activity,segId = "+server_seg);
            }else
            {
                // Starts the timeout clock at connect time, so CheckTimeOutThread fires if no full
                // packet arrives within 10 seconds.
                lastRecvTime = System.currentTimeMillis();
            }
            return rstResult;
        }
    }

    /**
     * Uses the same scaling as touch events but without clamping. Example: x = 320 on a 1280-wide
     * view with a 1920-wide server gives 480.
     */
    public void procClickEvent2(float x, float y) {
        int winX = (int)((x*(float) GlobalData.g_server_screen_width)/(float) screenWidth);
        int winY = (int)((y*(float) GlobalData.g_server_screen_height)/(float) screenHeight);
        TFFLogUtil.e(logTag,"procClickEvent() win_x = "+winX+" , win_y = " +winY);
        ClientApplication.getInstance().udpService.sendServerScreenRemoteCmd2(
                GlobalData.CURRENT_SELECTED_IP, RemoteValues.REMOTE_VALUE_POINT_CLICK,winX,winY);
    }

    /**
     *
     * @param rootView 外层布局
     */
    public void initViews(final RelativeLayout rootView) {
        // Must run before any other method, because they all dereference the views found here.
        this.subView = rootView;
        surfaceView = rootView.findViewById(R.id.surface_server_screen);
        textureView = rootView.findViewById(R.id.texture_server_screen);
        remoteImageView = rootView.findViewById(R.id.image_server_screen);
        paintView = rootView.findViewById(R.id.my_paint_view);

        paintView.setOnTouchListener(touchListener);
        this.penWidth = 3;
        this.penColor = 0xFFFF0000;

        surfaceView.setVisibility(GlobalData.screencontrol_surface_type==0?View.VISIBLE:View.GONE);
        textureView.setVisibility(GlobalData.screencontrol_surface_type==1?View.VISIBLE:View.GONE);

        // This write lock is released only in the first surface-ready callback below, so anything
        // waiting on codecLock waits until a surface exists.
        HardVideoPlay.codecLock.writeLock().lock();
        // Only one of the two surface types is given a listener, and it matches the view made
        // visible above.
        if(GlobalData.screencontrol_surface_type == 0 )
        {
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    //surface可用后释放解码锁
                    if (HardVideoPlay.codecLock.isWriteLockedByCurrentThread()) HardVideoPlay.codecLock.writeLock().unlock();
                    TFFLogUtil.e(logTag,"surfaceCreated --- MediaCodec_lock.writeLock().unlock() ");
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
        }
        else  {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    if (HardVideoPlay.codecLock.isWriteLockedByCurrentThread()) HardVideoPlay.codecLock.writeLock().unlock();
                    TFFLogUtil.e(logTag,"onSurfaceTextureAvailable --- MediaCodec_lock.writeLock().unlock() ");
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    TFFLogUtil.d(logTag,"onSurfaceTextureSizeChanged---- width = "+width+", height = " + height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    TFFLogUtil.d(logTag,"onSurfaceTextureDestroyed---- ");
                    // Returning false leaves releasing the SurfaceTexture to the app instead of
                    // TextureView.
                    return false;
                }
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }

        // These defaults are replaced straight away by the display metrics below.
        this.screenWidth = 1280;
        this.screenHeight = 720;
        //先用屏幕分辨率，布局完成后再用控件的实际尺寸
        WindowManager wm = (WindowManager)ClientApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        //等布局完成后取控件的实际尺寸
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when the measured size of the root view is known; this value
                // replaces the display metrics.
                screenWidth = rootView.getMeasuredWidth();
                screenHeight = rootView.getMeasuredHeight();
                TFFLogUtil.e(logTag,"m_subview.post() screenWidth = "+screenWidth+" , screenHeight = "+screenHeight);
                // Keeps the width as the longer side. Example: a measured 720x1280 becomes
                // screenWidth 1280 and screenHeight 720.
                if(screenWidth < screenHeight)
                {
                    int width = screenWidth;
                    screenWidth = screenHeight;
                    screenHeight = width;
                    TFFLogUtil.e(logTag,"m_subview.post() after switch : screenWidth = "+
                            screenWidth+" , screenHeight = "+screenHeight);
                }
            }
        });

        // Same landscape ordering for the display metrics, which apply until the posted runnable
        // runs.
        if(screenWidth < screenHeight)
        {
            int width = screenHeight;
            screenHeight = screenWidth;
            screenWidth = width;
        }
    }

    /**
     * Resets the target first, so a null channel means no connection; segId is not reset and keeps
     * its previous value when there is no channel.
     */
    void copySocketInfo(SocketInfo socketChannelDataInfo)
    {
        socketChannelDataInfo.channel = null;
        socketChannelDataInfo.ip = "";
        socketChannelDataInfo.port = 0;
        socketLock.lock();
        if(this.socketInfo.channel!=null)
        {
            socketChannelDataInfo.channel = this.socketInfo.channel;
            socketChannelDataInfo.ip = this.socketInfo.ip;
            socketChannelDataInfo.port = this.socketInfo.port;
            socketChannelDataInfo.segId = this.socketInfo.segId;
        }
        socketLock.unlock();
    }

    /**
     * Forgets a channel whose stream ended or failed (unless a new one replaced it) and stops the
     * timeout check, so the reader waits for the next connect instead of reading it again.
     */
    void dropSocket(SocketChannel channel)
    {
        // Compares by identity, so a channel that reset or openSocket2 has already replaced is not
        // touched.
        socketLock.lock();
        if(this.socketInfo.channel == channel)
        {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.socketInfo.channel = null;
            this.lastRecvTime = -1L;
        }
        socketLock.unlock();
    }

    public boolean isDrawing() {
        return drawing;
    }

    /**
     * segId is returned as arg1 in every MSG_OPEN_SOCKET_FAILED message raised for this
     * connection.
     */
    class SocketInfo {
        SocketChannel channel;//TCP socket
        String ip;
        int port;
        int segId;
        SocketInfo() {
            this.channel = null;
            this.ip = "";
            this.port = 0;
            this.segId = 0;
        }
    }

    /**
     * 终止所有操作，重置播放器状态，清空临时变量、socket连接
     */
    public void reset() {
        // Clearing lastRecvTime first stops the timeout check before the socket closes.
        this.lastRecvTime = -1L;
        socketLock.lock();
        if(this.socketInfo.channel != null)
        {
            try {
                this.socketInfo.channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.socketInfo.channel = null;
        this.socketInfo.ip = "";
        this.socketInfo.port = 0;
        socketLock.unlock();
        if(hardVideoPlay != null)
        {
            hardVideoPlay.exit();
        }
        // With frameSize null, the reader drops frames until the next SPS, which also restarts the
        // decoder at that SPS size.
        frameSize = null;
        displayWidth = 0;
        displayHeight = 0;
    }

    /**
     * 设置视频数据格式，1表示h264，其他表示图片
     * @param data_format
     */
    public void setDataFormat(int data_format) {
        // Any value other than 1 selects image mode. It should be called before openSocket2, which
        // creates a decoder only in H.264 mode; the view switch is posted to the UI thread.
        TFFLogUtil.e(logTag,"setData_format dataFormat = "+data_format);
        if(1 == data_format)
        {
            this.dataFormat = 1;
        }else
        {
            this.dataFormat = 0;
        }

        subView.post(new Runnable() {
            @Override
            public void run() {
                if(dataFormat == 1)
                {
                    remoteImageView.setVisibility(View.GONE);
                    surfaceView.setVisibility(GlobalData.screencontrol_surface_type==0?View.VISIBLE:View.GONE);
                    textureView.setVisibility(GlobalData.screencontrol_surface_type==1?View.VISIBLE:View.GONE);
                }else
                {
                    remoteImageView.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.GONE);
                    textureView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The new thread objects replace the fields. The old reader and timeout thread stop at their
     * identity checks, while an old refresh thread stops only when it takes an exit marker.
     */
    public void startThreads() {
        TFFLogUtil.e(logTag,logTag+", startThread() enter...");
        readRunning = refreshRunning = checkRunning = 1;//stopThread2 cleared them for the last session
        readScreenDataThread = new ReadScreenDataThread();
        readScreenDataThread.start();
        refreshSurfaceThread = new RefreshSurfaceThread();
        refreshSurfaceThread.start();
        checkTimeOutThread = new CheckTimeOutThread();
        checkTimeOutThread.start();
        TFFLogUtil.e(logTag,logTag+", startThread() exit...");
    }

    //定义提取数据的线程
    class ReadScreenDataThread extends Thread {
        /**
         * Each packet is a 14-byte header, an 8-byte head in H.264 mode, and then the payload;
         * read errors report the segment and drop the channel, and format errors skip the header.
         */
        @Override
        public void run() {
            //这个存储器 只是长度数据用的，和整个数据包无关
            ByteBuffer header = ByteBuffer.allocate(14);//0~4为0x00，5为0x01，6~9为数据包的长度，10~13为其他字段
            //dataFormat 为1   是表示实时画面
            ByteBuffer break_frame_tag_head = ByteBuffer.allocate(8);//dataFormat为1时帧数据前的8字节
            // The length from bytes 6 to 9, reduced by 8 in H.264 mode, so it always equals the
            // payload size still to be read.
            int packet_len = 0;
            PicDataInfo mPicDataInfo = null;
            // True while mPicDataInfo holds a pool object that no queue has taken yet; on errors
            // the object is kept and reused for the next packet.
            boolean info_allocated = false;
            final String logTagTag = "ReadScreenDataThread";
            int[] spsWidthHeight = new int[2];
            int[] spsCropInfo = new int[4];
            int[] spsFrameInfo = new int[5];
            // A private snapshot, refreshed at the top of each loop, so the reader never holds
            // socketLock while it blocks in read.
            SocketInfo socketChannelDataInfo = new SocketInfo();

            while (1 == readRunning && this == readScreenDataThread)//a later session's startThreads retires this one
            {
                //获取当前的socket信息
                copySocketInfo(socketChannelDataInfo);
                // Waits 500 ms between checks while no connection exists.
                if(socketChannelDataInfo.channel == null)
                {
                    SystemClock.sleep(500);
                    continue;
                }

            /***头部数据是否满足约定***/
                boolean tag_read_err = false;
                // The position and limit are reset so that the read fills exactly 14 bytes.
                header.clear();//重置头部数据
                header.position(0);//从0开始
                header.limit(14);//数据读取到14为止
                int left_byte = 14;
                long time_begin = System.currentTimeMillis();
                //一次read可能读不全，循环直到读满
                while(left_byte > 0)
                {
                    int read = 0;
                    try {
                        // A blocking read returns once at least one byte arrives or the stream
                        // ends; if stopThread2 or reset closes the channel meanwhile, the read
                        // throws and takes the error path below.
                        read = socketChannelDataInfo.channel.read(header);
                    } catch (IOException e) {
                        e.printStackTrace();
                        tag_read_err = true;
                        TFFLogUtil.e(logTag,logTagTag+"-->call socketChannelDataInfo.cur_client_socket.read(break_frame_tag_data) failed");
                        break;
                    }
                    if(-1 == read)
                    {
                        tag_read_err = true;
                        TFFLogUtil.e(logTag,logTagTag+"-->call socketChannelDataInfo.cur_client_socket.read(break_frame_tag_data),-1 == readBytes");
                        break;
                    }
                    // A read of 0 bytes leaves the count unchanged and the loop reads again.
                    left_byte -= read;
                }
                // After a read failure, 4235 with the segment id goes to the handler, the channel is
                // dropped, and the loop waits for a new one.
                if(tag_read_err)
                {
                    // Failure is reported with the segment id of the snapshot, so the receiver
                    // knows which connection ended.
                    Message msg_exit = Message.obtain();
                    msg_exit.what = What.MSG_OPEN_SOCKET_FAILED;
                    msg_exit.arg1 = socketChannelDataInfo.segId;
                    HandlerManager.getInstance().sendMessage(msg_exit);
                    TFFLogUtil.e(logTag,"ReadScreenDataThread() failed_1,socket read error,1 == tag_read_err,after send exit msg to screen activity,segId = "+socketChannelDataInfo.segId);
                    dropSocket(socketChannelDataInfo.channel);
                    continue;
                }
                header.flip();//读取完成，反转此缓冲区
                byte[] bytes = header.array();
                boolean tag_err = false;
                // The header must start with five zero bytes followed by 0x01; otherwise these 14
                // bytes are dropped and the next 14 are read as a new header.
                if(bytes[0] != 0x00 || bytes[1] != 0x00 || bytes[2] != 0x00 || bytes[3] != 0x00 || bytes[4] != 0x00 || 0x01 != bytes[5])
                {
                    tag_err = true;
                }else
                {
                    // The length is little-endian in bytes 6 to 9. Example: bytes 00 10 00 00 give
                    // 0x1000 = 4096.
                    packet_len = ((((int)bytes[9])&0xFF)<<24) | ((((int)bytes[8])&0xFF)<<16) | ((((int)bytes[7])&0xFF)<<8) | ((((int)bytes[6])&0xFF));
                    byte my_ver = bytes[13];
                    byte product_no = bytes[12];
                    byte user_id = bytes[11];
                    byte group_id = bytes[10];
                    // Lengths must lie between 1 and 2,048,000 bytes (2000*1024).
                    if(packet_len <= 0 || packet_len > (2000*1024)) tag_err = true;
                }
                // Nothing is reported for a bad header; the loop simply reads the next 14 bytes.
                if(tag_err)continue;
                //是h264的frame数据 读出frame_tag//
                if(dataFormat == 1)
                {
                    // The 8 extra bytes are read and not used, but they are counted in the header
                    // length. Example: a length of 4104 leaves a payload of 4096.
                    break_frame_tag_head.clear();
                    break_frame_tag_head.position(0);
                    break_frame_tag_head.limit(8);
                    left_byte = 8;
                    while(left_byte > 0)
                    {
                        int read = 0;
                        try {
                            read = socketChannelDataInfo.channel.read(break_frame_tag_head);
                        } catch (IOException e) {
                            e.printStackTrace();
                            tag_read_err = true;
                            TFFLogUtil.e(logTag,logTagTag+"-->call socketChannelDataInfo.cur_client_socket.read(break_frame_tag_data) failed");
                            break;
                        }
                        if(-1 == read)
                        {
                            tag_read_err = true;
                            TFFLogUtil.e(logTag,logTagTag+"-->call socketChannelDataInfo.cur_client_socket.read(break_frame_tag_data),-1 == readBytes");
                            break;
                        }
                        left_byte -= read;
                    }
                    if(tag_read_err)
                    {
                        Message msg_exit = Message.obtain();
                        msg_exit.what = What.MSG_OPEN_SOCKET_FAILED;
                        msg_exit.arg1 = socketChannelDataInfo.segId;
                        HandlerManager.getInstance().sendMessage(msg_exit);
                        TFFLogUtil.e(logTag,"ReadScreenDataThread() failed_1,socket read error,1 == tag_read_err,after send exit msg to screen activity,segId = "+socketChannelDataInfo.segId);
                        dropSocket(socketChannelDataInfo.channel);
                        continue;
                    }
                    // After this, packet_len counts payload bytes only.
                    packet_len -= 8;
                }

                // A new object is taken from the pool only after the previous one has gone to a
                // queue.
                if(!info_allocated)
                {
                    mPicDataInfo = CmdInfoPool.allocatePicDataInfo();
                    // The header is read, so the reader waits for a free object rather than
                    // leave the payload unread.
                    while(null == mPicDataInfo && 1 == readRunning && this == readScreenDataThread)
                    {
                        TFFLogUtil.e(logTag,logTagTag+"-->ObjectManager.allocatePicDataInfoObj is null");
                        SystemClock.sleep(10);
                        mPicDataInfo = CmdInfoPool.allocatePicDataInfo();
                    }
                    // The object can only be null here when the thread has been stopped or
                    // retired, and the continue then leaves the outer loop.
                    if(null == mPicDataInfo)continue;
                    info_allocated = true;
                    mPicDataInfo.picData.clear();
                }
                mPicDataInfo.picData.clear();
                mPicDataInfo.picData.position(0);
                // The pool's buffer must hold at least packet_len bytes, because a limit cannot
                // exceed capacity; with the limit set, reads stop exactly at the end of the
                // payload.
                mPicDataInfo.picData.limit(packet_len);

                left_byte = packet_len;
                time_begin = System.currentTimeMillis();
                /**************************************************************/
                while(left_byte > 0)
                {
                    int readBytes = 0;
                    try {
                        // Reads straight into the pooled buffer until the limit is reached; one
                        // read may return only part of a frame.
                        readBytes = socketChannelDataInfo.channel.read(mPicDataInfo.picData);
                    } catch (IOException e) {
                        TFFLogUtil.e(logTag,logTagTag+"（）-->call socketChannelDataInfo.cur_client_socket.read(mPicDataInfo.picData) caught IOException,ex_name="+e.toString()+",ex_Message="+e.getMessage());
                        e.printStackTrace();
                        readBytes = 0;
                        tag_read_err = true;
                        break;
                    }
                    if(-1 == readBytes)
                    {
                        TFFLogUtil.e(logTag,logTagTag+"-->call socketChannelDataInfo.cur_client_socket.read(mPicDataInfo.picData.data),-1 == readBytes");
                        tag_read_err = true;
                        break;
                    }

                    left_byte -= readBytes;
                }
                if(tag_read_err)
                {
                    Message msg_exit = Message.obtain();
                    msg_exit.what = What.MSG_OPEN_SOCKET_FAILED;
                    msg_exit.arg1 = socketChannelDataInfo.segId;
                    HandlerManager.getInstance().sendMessage(msg_exit);
                    TFFLogUtil.e(logTag,"ReadScreenDataThread() failed_2,socket read error,1 == tag_read_err,after send exit msg to screen activity,segId = "+socketChannelDataInfo.segId);
                    dropSocket(socketChannelDataInfo.channel);
                    continue;
                }
                // Updated only after a full payload, so a connection that delivers a header and
                // then stalls still times out.
                lastRecvTime = System.currentTimeMillis();
                mPicDataInfo.data_start = 0;
                mPicDataInfo.data_len = packet_len;
                mPicDataInfo.socketchannel_id = 1;
                mPicDataInfo.decoder_id = 1;
                mPicDataInfo.ipAddr.append(socketChannelDataInfo.ip);
                // After flip, the buffer spans from 0 to the payload length for the consumer.
                mPicDataInfo.picData.flip();

                mPicDataInfo.pts = System.currentTimeMillis();
                // In image mode put blocks while 10 entries are waiting; after a successful put
                // the refresh thread owns the object and frees it.
                if(dataFormat == 0)
                {
                    try {
                        picQueue.put(mPicDataInfo);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        TFFLogUtil.e(logTag,logTagTag+"-->call decode_h264_data_msg_queue.put(mPicDataInfo) failed.");
                        mPicDataInfo.picData.clear();
                        continue;
                    }
                    // Clearing the flag makes the next packet take a fresh pool object.
                    info_allocated = false;
                }else if(dataFormat == 1)
                {
                    // parseSps returns the NAL unit type and fills the size arrays; 7 is the H.264
                    // sequence parameter set type.
                    int nal_unit_type = SpsParser.parseSps(mPicDataInfo.picData.array(),spsWidthHeight,spsCropInfo,spsFrameInfo);
                    if(7 == nal_unit_type)
                    {
                        // The first SPS after reset creates the record with size 0x0, so the size
                        // check below always starts the decoder for it.
                        if(frameSize == null)
                        {
                            frameSize = new FrameSizeInfo();
                            frameSize.frameWidth = 0;
                            frameSize.frameHeight = 0;
                        }
                        // A size change restarts the decoder at the new size before this SPS is
                        // queued. Example: a first SPS of 1280x720 differs from 0x0, so frameSize,
                        // videoWidth and videoHeight become 1280x720.
                        if(spsWidthHeight[0] != frameSize.frameWidth || spsWidthHeight[1] != frameSize.frameHeight)
                        {
                            LogS.d(logTag, "DecodeH264DataThread frame before changed: "+ frameSize.toString());
                            frameSize.frameWidth = spsWidthHeight[0];
                            frameSize.frameHeight = spsWidthHeight[1];
                            frameSize.decoderWidth = spsWidthHeight[0];
                            frameSize.decoderHeight = spsWidthHeight[1];
                            LogS.d(logTag, "DecodeH264DataThread frame after changed: "+ frameSize.toString());

                            videoWidth = spsWidthHeight[0];
                            videoHeight = spsWidthHeight[1];

                            // Posts a layout update so the surface can match the new aspect ratio.
                            refreshLayout(ServerScreenController.this);
                            {
                                int rstResult = 0;
                                if(GlobalData.screencontrol_surface_type == 0)
                                {
                                    rstResult = hardVideoPlay.procPlay2(surfaceView.getHolder().getSurface(),videoWidth,videoHeight,0);
                                }else
                                {
                                    rstResult = hardVideoPlay.procPlay2(new Surface(textureView.getSurfaceTexture()),videoWidth,videoHeight,0);
                                }
                                // If the restart fails, this SPS is dropped and its object is kept
                                // for the next read.
                                if(0!=rstResult)
                                {
                                    TFFLogUtil.e(logTag,"hardVideoPlay.procPlayMirrorCmd ERROR ,code = "+rstResult);
                                    mPicDataInfo.picData.clear();
                                    continue;
                                }
                            }
                            try {
                                // On a successful put the decoder's queue owns the object, so the
                                // reader must not touch it again.
                                hardVideoPlay.frameQueue.put(mPicDataInfo);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                TFFLogUtil.e(logTag,logTagTag+"-->call decode_h264_data_msg_queue.put(mPicDataInfo) failed.");
                                mPicDataInfo.picData.clear();
                                continue;
                            }
                            info_allocated = false;
                        }else
                        {
                            try {
                                hardVideoPlay.frameQueue.put(mPicDataInfo);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                TFFLogUtil.e(logTag,logTagTag+"-->call decode_h264_data_msg_queue.put(mPicDataInfo) failed.");
                                mPicDataInfo.picData.clear();
                                continue;
                            }
                            info_allocated = false;
                        }
                    }else
                    {
                        //还没收到sps时丢弃该帧
                        if(frameSize == null)
                        {
                            // frameSize is set only by an SPS, so frames that arrive before the
                            // first SPS after a reset are dropped.
                            mPicDataInfo.picData.clear();
                            continue;
                        }
                        try {
                            hardVideoPlay.frameQueue.put(mPicDataInfo);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            TFFLogUtil.e(logTag,logTagTag+"-->call decode_h264_data_msg_queue.put(mPicDataInfo) failed.");
                            mPicDataInfo.picData.clear();
                            continue;
                        }
                        info_allocated = false;
                    }
                }
            }
            TFFLogUtil.e(logTag,logTagTag+"-->exit run.");
        }
    }


    //定义显示图片数据的线程
    class RefreshSurfaceThread extends Thread {
        /**
         * Consumes picQueue in image mode and ends when it takes the exit marker queued by
         * stopThread2.
         */
        @Override
        public void run() {
            super.run();
            TFFLogUtil.e(logTag,"RefreshSurfaceThread() enter run.");
            // A thread from an earlier session passes this check again if startThreads has already
            // set the flag back to 1.
            while(1 == refreshRunning)
            {
                PicDataInfo msg_data = null;
                try
                {
                    //取阻塞队列中的数据
                    msg_data = picQueue.take();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if(msg_data == null)
                {
                    continue;
                }

                // The marker is returned to the pool before the loop ends.
                if(1 == msg_data.tag_exit)
                {
                    CmdInfoPool.freePicDataInfo(msg_data);
                    msg_data = null;
                    TFFLogUtil.e(logTag,logTag+", RefreshSurfaceThread() accept exit_tag msg...");
                    break;
                }
                //如果队列中还有数据，丢弃当前帧
                if(picQueue.size()>0 || GlobalData.tag_screencontrol_running == 0)
                {
                    // Only the newest frame is shown. Example: if A and B are queued in quick
                    // succession, A is taken while B waits and is freed, and B is shown next.
                    // Frames are also dropped while screen control is not running.
                    CmdInfoPool.freePicDataInfo(msg_data);
                    msg_data = null;
                    continue;
                }
                //把arrayBuffer中的数据读为byte数组后，赋值给BitMap
                GlobalData.screen_pic_bmp = BitmapFactory.decodeByteArray(msg_data.picData.array(),0,msg_data.data_len);
                if(null != GlobalData.screen_pic_bmp)
                {
                    if(remoteImageView == null)
                    {
                        // Without an image view, the handler is told to refresh from
                        // GlobalData.screen_pic_bmp.
                        HandlerManager.getInstance().sendEmptyMessage(What.MSG_REFRESH_IMAGE);
                    }else
                    {
                        //提交任务 执行刷新界面
                        try {
                            // The runnable shows the bitmap decoded here, whatever a later decode
                            // leaves in GlobalData.screen_pic_bmp.
                            final Bitmap bmp = GlobalData.screen_pic_bmp;
                            remoteImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    remoteImageView.setImageBitmap(bmp);
                                    remoteImageView.setImageSize(bmp.getWidth(),bmp.getHeight());
                                    remoteImageView.setRemoteScreenSize(GlobalData.g_server_screen_width,GlobalData.g_server_screen_height);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                /**
                 * 回收
                 */
                CmdInfoPool.freePicDataInfo(msg_data);
                msg_data = null;
            }

            TFFLogUtil.e(logTag,"RefreshSurfaceThread() exit.");
        }
    }


    /**
     * The shown code writes only the frame and decoder sizes, and the reader compares the frame
     * size with each SPS.
     */
    private class FrameSizeInfo {
        String ip=null;
        int senderWidth=0;
        int senderHeight=0;
        int frameWidth=0;
        int frameHeight=0;
        int decoderWidth=0;
        int decoderHeight=0;
        @Override
        public String toString() {
            return "{" +
                    "ip='" + ip + '\'' +
                    ", senderWidth=" + senderWidth +
                    ", senderHeight=" + senderHeight +
                    ", frameWidth=" + frameWidth +
                    ", frameHeight=" + frameHeight +
                    ", decoderWidth=" + decoderWidth +
                    ", decoderHeight=" + decoderHeight +
                    '}';
        }
    }

    /**
     * Checks once per second. After 10 seconds without a full packet, it sends
     * STOP_HEARTBIT_TIMEOUT on every pass until lastRecvTime changes or the flag is cleared.
     */
    class CheckTimeOutThread extends Thread {
        @Override
        public void run() {
            new ArrayList<Object>();
            TFFLogUtil.e(logTag,logTag+"ScreenPicThread.CheckTimeOutThread() enter loop.");
            // The identity check retires this thread once startThreads has made a newer one.
            while (1 == checkRunning && this == checkTimeOutThread)
            {
                do
                {
                    /**
                     * 没有在处理 画面传送
                     */
                    if(0 == GlobalData.tag_screencontrol_running)break;
                    /**
                     * 正在处理 画面传送
                     * 但还没有数据传来
                     */
                    if(lastRecvTime < 0L)break;
                    /**
                     * 正在处理 画面传送
                     * 且有数据传来，
                     * 发现已经过去了 10秒
                     */
                    if(System.currentTimeMillis() - lastRecvTime < (10*1000L))break;

                    // Reached only while screen control is running, after at least one receive
                    // time is recorded, and once 10 s have passed since then. Example: last
                    // receive at 0 and now 10000 ms sends the message.
                    TFFLogUtil.e(logTag,"ScreenPicThread.CheckTimeOutThread() proc timeout , stop ServerScreenActivity !!");
                    //发消息给ServerScreenActivity
                    Message msg_exit = Message.obtain();
                    msg_exit.what = What.STOP_HEARTBIT_TIMEOUT;
                    msg_exit.arg1 = 0;
                    UdpService.sendMessageToHandler(msg_exit);
                }while(false);

                // This one-second sleep sets how often the check runs, so a timeout is noticed up
                // to about a second late.
                SystemClock.sleep(1000);
            }
            TFFLogUtil.e(logTag,logTag+", SendThreadMgr.CheckTimeOutThread() exit.");
        }
    }
}
