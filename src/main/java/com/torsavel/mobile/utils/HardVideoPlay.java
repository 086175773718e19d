/*
 * Decodes H.264 screen-mirroring frames in hardware and renders them onto a Surface. Producers put
 * PicDataInfo frames into frameQueue, and init starts FrameDecodeThread to consume them. While
 * GlobalData.tag_screencontrol_running is nonzero, that thread copies each frame into a MediaCodec
 * input buffer with setFrameToDecode, then drains decoded output to the surface with
 * renderFrameToScreen2. Every frame it takes goes back to CmdInfoPool. procPlay2 sets the surface
 * and (re)creates and starts the codec, and exit stops the loop, empties the queue and stops the
 * codec. The static codecLock is read-held while input is submitted and write-held while the
 * surface or codec is swapped, so frames are only decoded once procPlay2 has started a codec.
 */
package com.torsavel.mobile.utils;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.torsavel.mobile.bean.PicDataInfo;
import com.torsavel.mobile.common.CmdInfoPool;
import com.torsavel.mobile.common.GlobalData;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class HardVideoPlay extends RenderTarget {
    /**
     * Static, so the lock is shared by every HardVideoPlay instance. setFrameToDecode takes the
     * read side; procPlay2, startDecoder2 and stopDecoder2 take the write side, so a codec is
     * never configured, started or stopped while an input buffer is being filled.
     */
    public static ReentrantReadWriteLock codecLock = new ReentrantReadWriteLock();

    private MediaCodec decoder;
    /**
     * In this class only stoped and started are ever assigned: started after a successful
     * decoder.start(), stoped after stop or release.
     */
    private EnumMediaCodecStatus codecStatus = EnumMediaCodecStatus.stoped;


    private MediaFormat videoFormat;

    /**
     * Starts at -1 and is pre-incremented on each successful start with iCodecID 0. When it
     * reaches 10001 it is reset to 0, so it stays in 0..10000.
     */
    private int frameCounter = -1;

    private FrameDecodeThread decodeThread;
    /**
     * 1 keeps the decode loop running. exit sets it to 0, which is seen only when the loop next
     * comes round.
     */
    private int running = 1;

    /**
     * Bounded to 16 pending frames. take() in the decode thread blocks while it is empty.
     */
    public BlockingQueue<PicDataInfo> frameQueue = new ArrayBlockingQueue<PicDataInfo>(16);


    class FrameDecodeThread extends Thread {
        @Override
        public void run() {
            // running is checked only between frames, and take() blocks on an empty queue. After
            // exit the thread ends on the next frame taken or on a frame with tag_exit set.
            while (1 == running) {
                PicDataInfo picInfo = null;
                try {
                    picInfo = frameQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }

                if (null == picInfo)
                    continue;

                // A frame with tag_exit == 1 is a stop signal. It is recycled and the loop ends
                // without decoding it.
                if ( 1 == picInfo.tag_exit){
                    CmdInfoPool.freePicDataInfo(picInfo);
                    break;
                }

                // With the flag at 0, frames are still taken and recycled but not decoded, which
                // keeps the queue from filling up.
                if (GlobalData.tag_screencontrol_running != 0)
                {
                    setFrameToDecode(picInfo);
                    // Output is drained after every submitted frame, so decoded pictures reach the
                    // surface without a separate output thread.
                    renderFrameToScreen2(HardVideoPlay.this);
                }

                // Each non-exit frame is returned to the pool whether it was decoded, dropped or
                // skipped.
                CmdInfoPool.freePicDataInfo(picInfo);
            }
        }
    }

    /**
     * Order matters: running is cleared first so the loop winds down, pending frames are recycled,
     * then the codec is stopped.
     */
    public void exit(){
        TFFLogUtil.e("ScreenPicThread", "HardVideoPlay.exit() enter.");


        running = 0;
        // drain and recycle all pending frames
        PicDataInfo picDataInfo = null;
        // size() and poll() are separate calls, and the decode thread may take the last frame in
        // between, so poll() can return null.
        while( frameQueue.size()>0){
            picDataInfo = frameQueue.poll();
            if ( null != picDataInfo){
                CmdInfoPool.freePicDataInfo(picDataInfo);
                picDataInfo = null;
            }
        }

        if ( null != picDataInfo){
            CmdInfoPool.freePicDataInfo(picDataInfo);
        }

        // Tag 0 makes stopDecoderV2 clear the surface as well, so a later start needs procPlay2 to
        // supply one again.
        stopDecoder2(0);

        TFFLogUtil.e("ScreenPicThread", "HardVideoPlay.exit() exit.");
    }

    /**
     * Each call starts another FrameDecodeThread on the same queue. The result is always 0.
     */
    public int init(){
        TFFLogUtil.e("ScreenPicThread", "HardVideoPlay.init() enter.");

        decodeThread = new FrameDecodeThread();
        decodeThread.start();

        TFFLogUtil.e("ScreenPicThread", "ScreenPicThread, startThread ...");

        return 0;
    }


    /**
     * senderWidth and senderHeight go to RenderTarget with a third argument of 0. tag is only used
     * in the log line.
     */
    public HardVideoPlay(int senderWidth, String tag, int senderHeight)
    {
        super(senderWidth, senderHeight, 0);
        TFFLogUtil.e(tag, tag + ", VideoPlay()");
    }

    /**
     * Submits one frame to the codec under the read lock. All Exceptions are caught inside, so the
     * unlock at the end is reached for them and the frame is simply dropped.
     */
    private void setFrameToDecode(PicDataInfo picDataInfo) {
        codecLock.readLock().lock();

        ByteBuffer decodeInputBuffer = null;
        int decodeInputBufferIndex = -1;
        try {
            // A timeout of -1 waits with no limit for a free input buffer. During that wait the
            // read lock stays held, which is why stopDecoder2 gives up on the write lock after 2
            // seconds. A null decoder throws here, the exception is logged and the index stays -1.
            decodeInputBufferIndex = decoder.dequeueInputBuffer(-1);
        } catch (IllegalStateException ex){
            if ( ex instanceof MediaCodec.CodecException ) {
                MediaCodec.CodecException e = (MediaCodec.CodecException) ex;
                TFFLogUtil.e("ScreenPicThread", "setFrameToDeode() 1111 call mDecoder.dequeueInputBuffer(-1) caught MediaCodec.CodecException,ex.name=" + e.toString() + ",ex_Message=" + e.getMessage() + "; inIndex=" + decodeInputBufferIndex);
                e.printStackTrace();
            }
            else {
                Log.d("ScreenPicThread", "setFrameToDeode() 2222 call mDecoder.dequeueInputBuffer(-1) caught IllegalStateException,ex.name=" + ex.toString() + ",ex_Message=" + ex.getMessage() + "; inIndex=" + decodeInputBufferIndex);
                ex.printStackTrace();
            }
        } catch (Exception e){
            Log.d("ScreenPicThread", "setFrameToDeode() 3333 call mDecoder.dequeueInputBuffer(-1) caught Exception,ex.name=" + e.toString() + ",ex_Message=" + e.getMessage() + "; inIndex=" + decodeInputBufferIndex);
            e.printStackTrace();
        }

        // A negative index, from the codec or from a caught exception, means no input buffer was
        // obtained and the frame is dropped.
        if (decodeInputBufferIndex >= 0) {
            try {
                decodeInputBuffer = decoder.getInputBuffer(decodeInputBufferIndex);

                ((Buffer) decodeInputBuffer).clear();

                // Copies data_len bytes from the frame's backing array, starting at data_start, to
                // the start of the codec's input buffer. A frame larger than the codec's input
                // buffer throws BufferOverflowException and is dropped.
                decodeInputBuffer.put(picDataInfo.picData.array(), picDataInfo.data_start, picDataInfo.data_len);
                // The payload sits at offset 0 with size data_len, since clear() reset the
                // position. Every frame is queued with presentation time 0 and no flags.
                decoder.queueInputBuffer(decodeInputBufferIndex, 0, picDataInfo.data_len, 0, 0);
            } catch(BufferOverflowException e) {
                TFFLogUtil.e("ScreenPicThread", "setFrameToDeode() 7777 caught BufferOverflowException,ex.name="+e.toString()+",ex_Message="+e.getMessage());
                e.printStackTrace();
            } catch ( IllegalStateException ex ){
                if ( ex instanceof MediaCodec.CodecException ){
                    MediaCodec.CodecException e = (MediaCodec.CodecException)ex;
                    Log.d("ScreenPicThread", "setFrameToDeode() 4444 caught MediaCodec.CodecException,ex.name="+e.toString()+",ex_Message="+e.getMessage());
                    e.printStackTrace();
                }
                else{
                    Log.d("ScreenPicThread", "setFrameToDeode() 5555 caught IllegalStateException,ex.name="+ex.toString()+",ex_Message="+ex.getMessage());
                    ex.printStackTrace();
                }
            } catch(IndexOutOfBoundsException e) {
                TFFLogUtil.e("ScreenPicThread", "setFrameToDeode() 8888 caught IndexOutOfBoundsException,ex.name="+e.toString()+",ex_Message="+e.getMessage());
                e.printStackTrace();
            } catch(ReadOnlyBufferException e) {
                TFFLogUtil.e("ScreenPicThread", "setFrameToDeode() 9999 caught ReadOnlyBufferException,ex.name="+e.toString()+",ex_Message="+e.getMessage());
                e.printStackTrace();
            } catch(MediaCodec.CryptoException e) {
                TFFLogUtil.e("ScreenPicThread", "setFrameToDeode() 1010 caurht MediaCodec.CryptoException,ex.name="+e.toString()+",ex_Message="+e.getMessage());
                e.printStackTrace();
            } catch(Exception e) {
                TFFLogUtil.e("ScreenPicThread", "setFrameToDeode() 1212 caurht Exception,ex.name="+e.toString()+",ex_Message="+e.getMessage());
                e.printStackTrace();
            }
        }
        codecLock.readLock().unlock();
    }

    /**
     * Waits up to 10000 µs (10 ms) for decoded output, then releases every ready buffer with
     * render=true so it is drawn on the configured surface. The drain stops at the first negative
     * result, such as try-again or format-changed. It returns 1 once at least one buffer has been
     * released, otherwise 0; the decode thread does not use the result.
     */
    static int renderFrameToScreen2(HardVideoPlay self){
        MediaCodec.BufferInfo localBufferInfo = new MediaCodec.BufferInfo();
        boolean isOutputBufferAvailable = false;
        int decodeOutputBufferIndex = -1;
        try {
            decodeOutputBufferIndex = self.decoder.dequeueOutputBuffer(localBufferInfo, 10000L);
        } catch ( IllegalStateException ex ){
            if ( ex instanceof MediaCodec.CodecException ) {
                MediaCodec.CodecException e = (MediaCodec.CodecException) ex;
                TFFLogUtil.e("HardVideoPlay", "renderFrameToScreen() 1313 call mDecoder.dequeueOutputBuffer() caurht MediaCodec.CodecException,ex.name=" + e.toString() + ",ex_Message=" + e.getMessage());
                e.printStackTrace();
            }
            else {
                TFFLogUtil.e("HardVideoPlay","renderFrameToScreen() 1414 call mDecoder.dequeueOutputBuffer() caurht IllegalStateException,ex.name="+ex.toString()+",ex_Message="+ex.getMessage());
                ex.printStackTrace();
            }
        } catch (Exception e){
            Log.d("HardVideoPlay","renderFrameToScreen() 1616 call mDecoder.dequeueOutputBuffer caught Exception,ex.name="+e.toString()+",ex_Message="+e.getMessage());
            e.printStackTrace();
        }



        // Each pass releases the current buffer and then dequeues the next one. A failed release
        // breaks out before the flag is set.
        while ( decodeOutputBufferIndex >= 0) {
            try {
                // true sends the buffer to the surface given to configure() instead of just
                // discarding it.
                self.decoder.releaseOutputBuffer(decodeOutputBufferIndex, true);
            } catch ( IllegalStateException ex ){
                if ( ex instanceof MediaCodec.CodecException ) {
                    MediaCodec.CodecException e = (MediaCodec.CodecException) ex;
                    TFFLogUtil.e("HardVideoPlay", "renderFrameToScreen() 1717 call mDecoder.releaseOutputBuffer() caught MediaCodec.CodecException,ex.name=" + e.toString() + ",ex_Message=" + e.getMessage());
                    e.printStackTrace();
                    break;
                }
                TFFLogUtil.e("HardVideoPlay","renderFrameToScreen() 1818 call mDecoder.releaseOutputBuffer() caught IllegalStateException,ex.name="+ex.toString()+",ex_Message="+ex.getMessage());
                ex.printStackTrace();
                break;
            } catch (Exception e){
                TFFLogUtil.e("HardVideoPlay","renderFrameToScreen() 2020 call mDecoder.releaseOutputBuffer() caught Exception,ex.name="+e.toString()+",ex_Message="+e.getMessage());
                e.printStackTrace();
                break;
            }

            try {
                // A fresh 10 ms wait per buffer, so draining N ready buffers costs at most about
                // (N+1)×10 ms.
                decodeOutputBufferIndex =
                        self.decoder.dequeueOutputBuffer(localBufferInfo, 10000);
                isOutputBufferAvailable = true;
                // Loops back to test the new index; a negative one ends the drain normally.
                continue;
            } catch  ( IllegalStateException ex ){
                if ( ex instanceof MediaCodec.CodecException ) {
                    MediaCodec.CodecException e = (MediaCodec.CodecException)ex ;
                    TFFLogUtil.e("HardVideoPlay", "renderFrameToScreen() 2121 call mDecoder.dequeueOutputBuffer() caught MediaCodec.CodecException,ex.name=" + e.toString() + ",ex_Message=" + e.getMessage());
                    e.printStackTrace();
                }
                else {
                    TFFLogUtil.e("HardVideoPlay", "renderFrameToScreen() 2323 call mDecoder.dequeueOutputBuffer() caught IllegalStateException,ex.name=" + ex.toString() + ",ex_Message=" + ex.getMessage());
                    ex.printStackTrace();
                }
                TFFLogUtil.e("HardVideoPlay","renderFrameToScreen() 2525 call mDecoder.dequeueOutputBuffer() caught IllegalStateException,ex.name="+ex.toString()+",ex_Message="+ex.getMessage());
                ex.printStackTrace();
            } catch (Exception e){
                TFFLogUtil.e("HardVideoPlay","renderFrameToScreen() 2626 call mDecoder.dequeueOutputBuffer() caught Exception,ex.name="+e.toString()+",ex_Message="+e.getMessage());
                e.printStackTrace();
            }
            // Reached only after a dequeue exception. A buffer was already released, so the result
            // is 1, and the loop ends.
            isOutputBufferAvailable = true;
            break;
        }

        return isOutputBufferAvailable?1:0;
    }

    /**
     * Returns 0 when the codec started and 2 when startDecoder2 failed. iCodecID is not used;
     * startDecoder2 always gets 0.
     */
    public int procPlay2(Surface iSurface, int senderWidth, int senderHeight, int iCodecID) {
        int rstCode = 0;
        TFFLogUtil.e("ScreenPicThread", "start procPlayMirrorCmd() : senderWidth=" + senderWidth + ", senderHeight=" + senderHeight );

        TFFLogUtil.e("ScreenPicThread", "====procPlay():before MediaCodec_lock.writeLock.lock()====");
        codecLock.writeLock().lock();
        TFFLogUtil.e("ScreenPicThread", "====procPlay():after MediaCodec_lock.writeLock.lock()====");
        // The surface is swapped under the write lock so no input submission overlaps the change.
        super.surface = iSurface;
        TFFLogUtil.e("ScreenPicThread", "====procPlay():before MediaCodec_lock.writeLock.unlock()====");
        codecLock.writeLock().unlock();
        TFFLogUtil.e("ScreenPicThread", "====procPlay():after MediaCodec_lock.writeLock.unlock()====");

        if(codecStatus != EnumMediaCodecStatus.stoped) {
            // Tag 1 makes stopDecoderV2 keep the surface that was just set, so startDecoder2 can
            // configure onto it.
            stopDecoder2(1);
        }

        if (startDecoder2(senderWidth, senderHeight, 0) == false) {
            rstCode = 2;
            TFFLogUtil.e("ScreenPicThread", "procPlay() call startDecoder() failed, rstCode=" + rstCode);
            TFFLogUtil.e("ScreenPicThread", "ScreenPicThread procPlayMirrorCmd() call procPlay(context) failed, rstCode=" + rstCode);
            return rstCode;
        }

        TFFLogUtil.e("ScreenPicThread", "procPlay() before call setIsFirstInvalidate()");
        frameLock.lock();
        frameLock.unlock();

        TFFLogUtil.e("ScreenPicThread", "procPlay() before call setPre_data_time()");
        TFFLogUtil.e("ScreenPicThread", "procPlay() after call setPre_data_time(),m_pre_data_time = " + SystemClock.uptimeMillis());

        stateLock.lock();
        stateLock.unlock();

        TFFLogUtil.e("ScreenPicThread", "procPlay() exit");
        return rstCode;
    }

    /**
     * Returns false, after releasing the write lock, when width or height is 0, the codec is not
     * stoped, or the surface is null or invalid. Otherwise it creates, configures and starts an
     * H.264 decoder bound to the surface. Example: a 0×1080 request fails at the first check and
     * leaves the codec untouched.
     */
    private boolean startDecoder2( int senderWidth, int senderHeight, int iCodecID){
        boolean bRet = false;

        codecLock.writeLock().lock();

        TFFLogUtil.e("ScreenPicThread", "====startDecoder():after MediaCodec_lock.writeLock.lock()====");

        if (0 == senderWidth
                || 0 == senderHeight)
        {
            TFFLogUtil.e("ScreenPicThread", "startDecoder() failed, width=" + senderWidth + ",height=" + senderHeight);

            TFFLogUtil.e("ScreenPicThread", "====startDecoder():before MediaCodec_lock.writeLock.unlock()====1");
            codecLock.writeLock().unlock();
            TFFLogUtil.e("ScreenPicThread", "====startDecoder():after MediaCodec_lock.writeLock.unlock()====1");
            return bRet;
        }
        if(codecStatus != EnumMediaCodecStatus.stoped) {
            TFFLogUtil.e("ScreenPicThread", "====startDecoder():before MediaCodec_lock.writeLock.unlock()====2");
            codecLock.writeLock().unlock();
            TFFLogUtil.e("ScreenPicThread", "====startDecoder():before MediaCodec_lock.writeLock.unlock()====2");
            return bRet;
        }
        if(super.surface == null || !super.surface.isValid()) {
            TFFLogUtil.e("ScreenPicThread", "startDecoder() error -->(mSurface == null || !mSurface.isValid()), mSurface = " + super.surface);
            TFFLogUtil.e("ScreenPicThread", "====startDecoder():before MediaCodec_lock.writeLock.unlock()====3");
            codecLock.writeLock().unlock();
            TFFLogUtil.e("ScreenPicThread", "====startDecoder():after MediaCodec_lock.writeLock.unlock()====3");
            return bRet;
        }

        try
        {
            TFFLogUtil.e("ScreenPicThread", "startDecoder()-->tag_MediaCodec_status=" + codecStatus);

            // Reused while non-null. stopDecoderV2 nulls it, and so does a failed start, so a new
            // codec is created after every stop.
            if (decoder == null) {
                decoder = MediaCodec.createDecoderByType("video/avc");
            }

            videoFormat = MediaFormat.createVideoFormat("video/avc", senderWidth, senderHeight);

            videoFormat.setInteger("lowlatency",1);

            TFFLogUtil.e("ScreenPicThread", "startDecoder() call mDecoder.configure() mSurface=" + super.surface);
            // No crypto and flags 0 make this a plain decoder whose output goes straight to the
            // surface rather than to byte buffers.
            decoder.configure(videoFormat, super.surface, null, 0);
            // Decoded frames are scaled to fill the surface, so a sender size that differs from
            // the surface size is stretched rather than cropped.
            decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            TFFLogUtil.e("ScreenPicThread", "====startDecoder() call mDecoder.start()");
            decoder.start();
            codecStatus = EnumMediaCodecStatus.started;
            SystemClock.uptimeMillis();
            // Example: with frameCounter at 10000, ++ makes it 10001, which is over 10000, so it
            // is set to 0.
            if(0 == iCodecID && 10000 < ++frameCounter) {
                frameCounter = 0;
            }

            TFFLogUtil.e("ScreenPicThread", "====startDecoder():ok====");
            bRet = true;
        }
        catch(IOException ex)
        {
            TFFLogUtil.e("ScreenPicThread", "startDecoder() caught IOException:" + ex);
            ex.printStackTrace();
        }
        catch(IllegalArgumentException ex)
        {
            TFFLogUtil.e("ScreenPicThread", "startDecoder() caught IllegalArgumentException:" + ex);
            ex.printStackTrace();
        }
        catch(NullPointerException ex)
        {
            TFFLogUtil.e("ScreenPicThread", "startDecoder() caught NullPointerException:" + ex);
            ex.printStackTrace();
        }
        catch(IllegalStateException ex)
        {
            if ( ex instanceof MediaCodec.CodecException ){
                MediaCodec.CodecException e = (MediaCodec.CodecException)ex;
                TFFLogUtil.e("ScreenPicThread", "startDecoder() caught MediaCodec.CodecException:" + e);
                e.printStackTrace();
            }

            TFFLogUtil.e("ScreenPicThread", "startDecoder() caught IllegalStateException:" + ex);
            ex.printStackTrace();
        } catch (Exception ex){
            TFFLogUtil.e("ScreenPicThread", "startDecoder() caught Exception:" + ex);
            ex.printStackTrace();
        }
        finally
        {
            // A codec left configured or in error by a failed start cannot be configured again.
            if (!bRet && decoder != null) {
                decoder.release();
                decoder = null;
            }
            TFFLogUtil.e("ScreenPicThread", "====startDecoder():before MediaCodec_lock.writeLock.unlock()====5");
            codecLock.writeLock().unlock();
            TFFLogUtil.e("ScreenPicThread", "====startDecoder():after MediaCodec_lock.writeLock.unlock()====5");
        }

        TFFLogUtil.e("ScreenPicThread", "====startDecoder():exit====");
        return bRet;
    }

    /**
     * Tries for the write lock for up to 2 seconds. A decode thread blocked in
     * dequeueInputBuffer(-1) holds the read lock, so if the wait times out the codec is stopped
     * without the lock. That stop makes the blocked call return with an exception instead of
     * leaving the stop stalled. dualwin_tag_destroying is passed on: 0 clears the surface, any
     * other value keeps it.
     */
    public void stopDecoder2(int dualwin_tag_destroying) {
        TFFLogUtil.e("ScreenPicThread", "====stopDecoder():enter====");

        try {
            TFFLogUtil.e("ScreenPicThread", "====stopDecoder():tryLock(2, TimeUnit.SECONDS)====");
            if ( codecLock.writeLock().tryLock(2, TimeUnit.SECONDS) )
            {
                try
                {
                    TFFLogUtil.e("ScreenPicThread", "====stopDecoder():before call_1 stopDecoder_v2()====");
                    // Any exception from the stop is caught here, so the finally block always
                    // releases the write lock.
                    stopDecoderV2(dualwin_tag_destroying);
                    TFFLogUtil.e("ScreenPicThread", "====stopDecoder():after call_1 stopDecoder_v2()====");
                }
                catch (Exception e){
                    TFFLogUtil.e("ScreenPicThread", "====stopDecoder():stopDecoder_v2 exception,e=" + e.toString());
                    e.printStackTrace();
                }
                finally
                {
                    codecLock.writeLock().unlock();
                    TFFLogUtil.e("ScreenPicThread", "====stopDecoder():MediaCodec_lock.writeLock().unlock()====");
                }
            }
            else
            {
                TFFLogUtil.e("ScreenPicThread", "====stopDecoder():before call_2 stopDecoder_v2()====");
                stopDecoderV2(dualwin_tag_destroying);
                TFFLogUtil.e("ScreenPicThread", "====stopDecoder():after call_2 stopDecoder_v2()====");
            }
        }
        catch (InterruptedException e){
            TFFLogUtil.e("ScreenPicThread", "====stopDecoder():before call_3 stopDecoder_v2()====,e=" + e.toString() );
            // lock not acquired: stop the decoder anyway to release its resources
            stopDecoderV2(dualwin_tag_destroying);
            TFFLogUtil.e("ScreenPicThread", "====stopDecoder():after call_3 stopDecoder_v2()====");
        }
        catch (Exception e){
            TFFLogUtil.e("ScreenPicThread", "====stopDecoder():e=" + e.toString() );
            e.printStackTrace();
        }

        TFFLogUtil.e("ScreenPicThread", "====stopDecoder():exit====");
    }

    /**
     * Does nothing to the codec unless it exists and is started. Otherwise it stops it, then
     * releases it in finally whatever stop() did and marks it stoped, so the next startDecoder2
     * creates a new codec.
     */
    public void stopDecoderV2(int iInDualwinDestroyTag) {
        TFFLogUtil.e("ScreenPicThread", "====stopDecoder_v2():enter====");
        if ( 0 == iInDualwinDestroyTag) {
            // Only the exact value 0 clears the surface; procPlay2 passes 1 so the surface it just
            // set survives.
            super.surface = null;
        }

        if ( null == decoder) {
            TFFLogUtil.e("ScreenPicThread", "====stopDecoder_v2():(mDecoder == null)" );
            return;
        }

        if(this.codecStatus != EnumMediaCodecStatus.started) {
            TFFLogUtil.e("ScreenPicThread", "====stopDecoder_v2():tag_MediaCodec_status != EnumMediaCodecStatus.started,tag_MediaCodec_status=" + codecStatus );
            return;
        }


        try
        {
            TFFLogUtil.e("ScreenPicThread", "stopDecoder_v2()-->tag_MediaCodec_status=" + codecStatus );

            TFFLogUtil.e("ScreenPicThread", "stopDecoder_v2()-->call mDecoder.stop()" );
            decoder.stop();
            codecStatus = EnumMediaCodecStatus.stoped;
            TFFLogUtil.e("ScreenPicThread", "====stopDecoder_v2() ok====");
        }
        catch(IllegalStateException e)
        {
            TFFLogUtil.e("ScreenPicThread", "stopDecoder_v2() call mDecoder.stop() caught IllegalStateException,ex.name="+e.toString()+",ex_Message="+e.getMessage());
            e.printStackTrace();
        }
        catch(Exception e){
            TFFLogUtil.e("ScreenPicThread", "stopDecoder_v2() mDecoder.stop() caught Exception,ex.name="+e.toString()+",ex_Message="+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // Release runs even when stop() threw, so the codec's hardware resources are freed and
            // decoder is null on every path past the early returns.
            decoder.release();
            decoder = null;
            codecStatus = EnumMediaCodecStatus.stoped;
        }

        TFFLogUtil.e("ScreenPicThread", "====stopDecoder_v2():exit====");
    }

    /**
     * The codec lifecycle state; this class only ever sets stoped and started.
     */
    public static enum EnumMediaCodecStatus
    {
        stoped,

        stoping,

        started,

        starting,
    }
}
