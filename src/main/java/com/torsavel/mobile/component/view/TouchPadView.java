/*
 * Turns touches on this layout into remote touch packets. For every event the listener installed
 * by init first drops a fading ball image at the touch point, then fills a shared 72-byte buffer
 * with up to ten pointers and sends it through the application's udpService to
 * GlobalData.CURRENT_SELECTED_IP. Move events are limited to one packet per 40 ms. The buffer is
 * written and sent while touch_lock is held.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavel.mobile.R;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.utils.ByteUtils;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TouchPadView extends RelativeLayout {
    /**
     * Reused for every packet, so bytes the current event does not write keep their earlier
     * values; byte 61 gives the number of current pointer slots.
     */
    public byte[] multiReverseByte = new byte[72];
    public Lock touch_lock = new ReentrantLock();
    /**
     * Starts at 0. Mode 2 sends raw view coordinates and reports a click as zero pointers; any
     * other mode scales coordinates to the remote screen size.
     */
    private int mRemoteTouchMode = 0;
    private long downEventTime = 0;
    private boolean isTouching = false;
    private boolean isClickEvent = false;
    private float downX;
    private float downY;
    private int mousePadWidth = 720;
    private int mousePadHeight = 720;
    private long moveEventTime = 0;

    private DatagramSocket datagramSocket;
    InetAddress byName;

    public TouchPadView(Context context) {
        super(context);
        init();
    }

    public TouchPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    isTouching = true;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    isTouching = false;
                }
                drawTouchBall((RelativeLayout) v, event);
                procTouchEvent(event);
                // Consuming every event keeps the whole gesture, including extra pointers, coming
                // to this listener.
                return true;
            }
        });
    }

    private void procTouchEvent(MotionEvent event) {
        // getAction keeps the pointer index bits, so the MOVE, DOWN and UP checks below match only
        // those exact values; secondary-pointer downs and ups skip them but are still sent.
        int action = event.getAction();
        int maskedAction = event.getActionMasked();
        int pointCount = event.getPointerCount();

        if (action == MotionEvent.ACTION_MOVE) {// 鼠标等移动
            isClickEvent = false;
            // Drops moves that arrive within 40 ms of the last sent move; moveEventTime advances
            // only when a move is sent.
            if (SystemClock.uptimeMillis() - moveEventTime <= 40) {
                return;
            }
            moveEventTime = SystemClock.uptimeMillis();
        } else if (action == MotionEvent.ACTION_DOWN) {
            downEventTime = SystemClock.uptimeMillis();
            downX = event.getX(0);
            downY = event.getY(0);
            isClickEvent = false;
        } else if (action == MotionEvent.ACTION_UP) {
            // A click is an UP within 400 ms of the DOWN that stayed under 10 px away on both
            // axes; any move in between has already cleared the flag.
            if (SystemClock.uptimeMillis() - downEventTime <= 400
                    && Math.abs(event.getX(0) - downX) < 10
                    && Math.abs(event.getY(0) - downY) < 10) {
                isClickEvent = true;
            }
        }

        touch_lock.lock(); // 同步锁

        // Byte 0 is 1 in mode 2 and 2 otherwise. Bytes 62 and 71 carry the mode, and bytes 63 to
        // 66 and 67 to 70 both carry the four bytes from ByteUtils.int2Bytes(action).
        if (mRemoteTouchMode == 2) {
            multiReverseByte[0] = 1;
            if (isClickEvent) {
                multiReverseByte[61] = 0;
            } else {
                multiReverseByte[61] = (byte) pointCount;
            }
        } else {
            multiReverseByte[0] = 2;
            multiReverseByte[61] = (byte) pointCount;
        }

        multiReverseByte[62] = (byte) mRemoteTouchMode;

        byte[] actionBytes = ByteUtils.int2Bytes(action);
        System.arraycopy(actionBytes, 0, multiReverseByte, 63, 4);
        System.arraycopy(actionBytes, 0, multiReverseByte, 67, 4);

        multiReverseByte[71] = (byte) mRemoteTouchMode;

        int touchX = 0;
        int touchY = 0;

        // Pointer i uses the six bytes starting at 1 + 6i: masked action, index, then X and Y,
        // each as low byte then high byte. Only the low 16 bits of a coordinate are sent, and
        // pointers beyond ten are ignored.
        for (int i = 0; i <= pointCount - 1 && i < 10; i++) {
            multiReverseByte[(1 + 6 * i)] = (byte) maskedAction;
            multiReverseByte[(2 + 6 * i)] = (byte) i; // 触摸点索引

            touchX = (int) event.getX(i);
            touchY = (int) event.getY(i);

            // Multiplying before dividing keeps precision: with a 720 px wide view and a remote
            // width of 1920, x = 360 maps to 360 * 1920 / 720 = 960.
            int actualTouchX = touchX * GlobalData.SERVER_REMOTE_WIDTH
                    / this.getWidth();

            if (mRemoteTouchMode == 2) {
                multiReverseByte[(3 + 6 * i)] = (byte) (touchX & 0xFF);
                multiReverseByte[(4 + 6 * i)] = (byte) ((touchX >> 8) & 0xFF); // 触摸点X
            } else {
                multiReverseByte[(3 + 6 * i)] = (byte) (actualTouchX & 0xFF);
                multiReverseByte[(4 + 6 * i)] = (byte) ((actualTouchX >> 8) & 0xFF); // 触摸点X
            }

            int actualTouchY = touchY * GlobalData.SERVER_REMOTE_HEIGHT
                    / this.getHeight();

            if (mRemoteTouchMode == 2) {
                multiReverseByte[(5 + 6 * i)] = (byte) (touchY & 0xFF);
                multiReverseByte[(6 + 6 * i)] = (byte) ((touchY >> 8) & 0xFF); // Y
            } else {
                multiReverseByte[(5 + 6 * i)] = (byte) (actualTouchY & 0xFF);
                multiReverseByte[(6 + 6 * i)] = (byte) ((actualTouchY >> 8) & 0xFF); // Y
            }

        }
        // Sent while the lock is still held, so other code locking touch_lock cannot change the
        // buffer during the send.
        ClientApplication
                .getInstance()
                .udpService
                .send(GlobalData.CURRENT_SELECTED_IP, multiReverseByte);
        touch_lock.unlock();
    }

    private void drawTouchBall(RelativeLayout container, MotionEvent event) {
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the first pointer's position, shifted 15 px up and left, as the ball's top-left
        // margin; every event, moves included, adds a new ImageView.
        int x = (int) event.getX() - 15;
        int y = (int) event.getY() - 15;
        lp.leftMargin = x;
        lp.topMargin = y;
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.touch_ball);
        iv.setLayoutParams(lp);
        container.addView(iv);

        Animation anim = AnimationUtils.loadAnimation(getContext(),
                R.anim.alpha_scale_out);
        // The listener removes the ball once the fade-out animation ends.
        anim.setAnimationListener(new BallAnimationListener(container, iv));
        iv.startAnimation(anim);
    }

    class BallAnimationListener implements Animation.AnimationListener {
        private final ImageView ballView;
        private ViewGroup parentLayout;

        BallAnimationListener(ViewGroup parent, ImageView v) {
            ballView = v;
            parentLayout = parent;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ballView.setVisibility(View.GONE);
            ballView.clearAnimation();
            // Removal is posted rather than done here because onAnimationEnd can be called while
            // the parent is drawing its children.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        parentLayout.removeView(ballView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
