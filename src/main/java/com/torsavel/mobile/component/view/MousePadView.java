/*
 * A touchpad surface that forwards touches as pooled MouseTouchInfo records to UdpService's queue
 * and shows a short-lived ball image at each touch point. Every event draws a ball, but move
 * events are queued at most once per 50 ms. Each ball is a new child view that plays an animation
 * and is removed from the layout once it ends. release returns one queued record, if any, to the
 * pool.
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
import com.torsavel.mobile.bean.MouseTouchInfo;
import com.torsavel.mobile.common.CmdInfoPool;
import com.torsavel.mobile.component.net.UdpService;

public class MousePadView extends RelativeLayout {
    public MousePadView(Context context) {
        super(context);
        init();
    }

    public MousePadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MousePadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private boolean isTouching = false;
    private long moveEventTime = 0;

    private void init() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    isTouching = true;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    isTouching = false;
                }

                // The ball is drawn before the move throttle, so every move adds a child view even
                // when the move is not sent.
                drawTouchBall((RelativeLayout) v, event);

                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Moves within 50 ms of the last sent move are consumed but not queued; down,
                    // up and cancel are always queued.
                    if (SystemClock.uptimeMillis() - moveEventTime <= 50) {
                        return true;
                    } else {
                        moveEventTime = SystemClock.uptimeMillis();
                    }
                }

                try {
                    MouseTouchInfo mouseTouchInfo = CmdInfoPool.allocateMouseTouchInfo();
                    mouseTouchInfo.x = event.getX(0);
                    mouseTouchInfo.y = event.getY(0);
                    mouseTouchInfo.action = event.getActionMasked();
                    mouseTouchInfo.eventTime = event.getEventTime();

                    UdpService.mouseTouchQueue.put(mouseTouchInfo);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Consuming the down keeps the following move and up events coming to this
                // listener.
                return true;
            }
        });
    }

    private void drawTouchBall(RelativeLayout rootLayout, MotionEvent event) {
        RelativeLayout.LayoutParams ballLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the image's top-left 15 px up and left of the touch point; a touch at (200, 300)
        // puts it at (185, 285).
        ballLayoutParams.leftMargin = (int) event.getX() - 15;
        ballLayoutParams.topMargin = (int) event.getY() - 15;
        ImageView touchBall = new ImageView(getContext());
        touchBall.setImageResource(R.drawable.touch_ball);
        touchBall.setLayoutParams(ballLayoutParams);
        rootLayout.addView(touchBall);

        Animation scaleAlphaAni = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_scale_out);
        scaleAlphaAni.setAnimationListener(new BallRemoveListener(rootLayout, touchBall));
        touchBall.startAnimation(scaleAlphaAni);
    }

    class BallRemoveListener implements Animation.AnimationListener {
        private final ImageView ballView;
        private ViewGroup parentLayout;


        BallRemoveListener(ViewGroup parentLayout, ImageView view) {
            ballView = view;
            this.parentLayout = parentLayout;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hiding and clearing the animation keep the finished ball from showing until the
            // posted removal runs; posting moves the removal out of this animation callback, which
            // runs while the layout is drawing.
            ballView.setVisibility(GONE);
            ballView.clearAnimation();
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

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    public void release() {
        // The size check avoids polling an empty queue; at most one record is returned to the pool
        // per call.
        if (UdpService.mouseTouchQueue.size() > 0) {
            CmdInfoPool.freeMouseTouchInfo(UdpService.mouseTouchQueue.poll()); // 取出队列中的一条触控信息并回收
        }
    }
}
