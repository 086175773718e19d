package com.torsavel.mobile.component.play;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.SystemClock;
import android.view.Surface;

import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.utils.TFFLogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * The mirror capture thread. A virtual display of the MediaProjection held by ScreenRecordService,
 * at the size ClientApplication.updateRecordResolution sets, feeds a MediaCodec H.264 encoder.
 * Each encoded buffer goes to the receiver over the stream channel it is given, framed as
 * ServerScreenController reads a stream: a 14-byte header (00 00 00 00 00 01, the length little
 * endian, 4 zero bytes) whose length covers an 8-byte frame tag (the presentation time in us) and
 * the data. It first waits until ScreenRecordService holds the projection. While pauseFlag or
 * screenLockState is 1, encoded buffers are dropped. When isResolutionChanged is set, the encoder
 * is stopped, the size computed again, and the display is resized onto a new encoder. A write
 * failure or stopRecord ends the thread, which then releases the encoder and the display.
 */
public class VideoRecordThread extends Thread {
    public static volatile int pauseFlag = 0;
    public static volatile boolean isResolutionChanged = false;
    public static volatile int screenLockState = 0;

    final String logTag = "VideoRecordThread";
    private final SocketChannel channel;
    private volatile int running = 1;
    private MediaCodec encoder;
    private Surface inputSurface;
    private VirtualDisplay virtualDisplay;
    private final ByteBuffer frameHead = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);

    public VideoRecordThread(SocketChannel channel) {
        super("VideoRecordThread");
        this.channel = channel;
    }

    /** The loop sees the flag within one 10 ms encoder wait and then releases everything. */
    public void stopRecord() {
        running = 0;
    }

    @Override
    public void run() {
        MediaProjection projection = null;
        // The projection comes with ScreenRecordService's start command, which may come after the
        // receiver's answer that started this thread.
        while (1 == running && projection == null) {
            ScreenRecordService service = ClientApplication.getInstance().screenRecordService;
            projection = service == null ? null : service.mediaProjection;
            if (projection == null) {
                SystemClock.sleep(100);
            }
        }
        TFFLogUtil.e(logTag, "run() enter, mediaProjection=" + projection);
        if (projection == null) {
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (1 == running) {
                isResolutionChanged = false;
                ClientApplication.getInstance().updateRecordResolution();
                startEncoder(projection);
                while (1 == running && !isResolutionChanged) {
                    int index = encoder.dequeueOutputBuffer(info, 10000);
                    if (index < 0) {
                        continue;
                    }
                    if (0 == pauseFlag && 0 == screenLockState && info.size > 0) {
                        sendFrame(encoder.getOutputBuffer(index), info);
                    }
                    encoder.releaseOutputBuffer(index, false);
                }
                stopEncoder();
            }
        } catch (Exception e) {
            TFFLogUtil.e(logTag, "run() failed, e=" + e);
        } finally {
            stopEncoder();
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
        }
        TFFLogUtil.e(logTag, "run() exit");
    }

    private void startEncoder(MediaProjection projection) throws IOException {
        int width = GlobalData.RECORD_WIDTH;
        int height = GlobalData.RECORD_HEIGHT;
        TFFLogUtil.e(logTag, "startEncoder() width=" + width + ", height=" + height);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();
        encoder.start();
        if (virtualDisplay == null) {
            virtualDisplay = projection.createVirtualDisplay(logTag, width, height, GlobalData.DEVICE_DPI_v2,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, inputSurface, null, null);
        } else {
            // A projection makes one virtual display, so a new size resizes it onto the new encoder.
            virtualDisplay.resize(width, height, GlobalData.DEVICE_DPI_v2);
            virtualDisplay.setSurface(inputSurface);
        }
    }

    private void stopEncoder() {
        if (encoder == null) {
            return;
        }
        if (virtualDisplay != null) {
            virtualDisplay.setSurface(null);
        }
        try {
            encoder.stop();
        } catch (Exception e) {
            TFFLogUtil.e(logTag, "stopEncoder() encoder.stop() failed, e=" + e);
        }
        encoder.release();
        encoder = null;
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    private void sendFrame(ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
        data.position(info.offset);
        data.limit(info.offset + info.size);
        frameHead.clear();
        frameHead.put(new byte[]{0, 0, 0, 0, 0, 1}).putInt(info.size + 8).putInt(0).putLong(info.presentationTimeUs);
        frameHead.flip();
        while (frameHead.hasRemaining()) {
            channel.write(frameHead);
        }
        while (data.hasRemaining()) {
            channel.write(data);
        }
    }
}
