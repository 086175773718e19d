/*
 * An edit field whose text fades out over 800 ms after each non-empty change, is then reported to
 * a listener and cleared, while every touch on it is also forwarded as a pooled MouseTouchInfo to
 * UdpService's queue. Typing restarts the fade, so text is cleared only after input pauses for the
 * full duration. A short, nearly stationary tap opens the soft keyboard, and the touch listener
 * consumes every event.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.torsavel.mobile.bean.MouseTouchInfo;
import com.torsavel.mobile.common.CmdInfoPool;
import com.torsavel.mobile.component.net.UdpService;

public final class FadingTextView extends AppCompatEditText {
    String TAG = "FadingTextView";

    private final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
    private FadeStatusListener statusListener;

    public FadingTextView(Context context) {
        super(context);
        init();
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private long downEventTime = 0;
    private float downX;
    private float downY;
    private boolean isClickEvent = false;
    private boolean isTouching = false; // 是否有手指按在控件上

    private long moveEventTime = 0;

    private void init() {
        alphaAnimation.setDuration(800);
        // With fill-after off the view returns to full opacity when the fade ends, just as its
        // text is cleared.
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setAnimationListener(new FadeEndListener(this));

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    isTouching = true;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    isTouching = false;
                }

                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Moves within 50 ms of the last forwarded move are consumed without being
                    // queued, about 20 per second at most; down, up and cancel always pass.
                    if (SystemClock.uptimeMillis() - moveEventTime <= 50) {
                        return true;
                    } else {
                        moveEventTime = SystemClock.uptimeMillis();
                    }
                }

                // The stored down time and position let the matching up be tested as a tap: within
                // 400 ms and under 10 px on each axis, so a down at (100, 200) and an up 150 ms
                // later at (105, 203) opens the keyboard.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downEventTime = SystemClock.uptimeMillis();
                    downX = event.getX(0);
                    downY = event.getY(0);
                    isClickEvent = false;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && SystemClock.uptimeMillis() - downEventTime <= 400
                        && Math.abs(event.getX(0) - downX) < 10 && Math.abs(event.getY(0) - downY) < 10) {
                    isClickEvent = true;
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(FadingTextView.this, 0);
                }

                try {
                    MouseTouchInfo mouseTouchInfo = CmdInfoPool.allocateMouseTouchInfo();
                    mouseTouchInfo.x = event.getX(0);
                    mouseTouchInfo.y = event.getY(0);
                    mouseTouchInfo.action = event.getActionMasked();
                    mouseTouchInfo.eventTime = event.getEventTime();

                    // If put is interrupted, this event is dropped after its stack trace is
                    // printed.
                    UdpService.mouseTouchQueue.put(mouseTouchInfo);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Returning true consumes the event, so the edit field's own onTouchEvent is not
                // invoked for it.
                return true;
            }
        });
    }

    private void resetAnimation() {
        // Resetting before starting rewinds a fade in progress, so each change shows the text at
        // full opacity for a fresh 800 ms.
        alphaAnimation.reset();
        this.startAnimation(alphaAnimation);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (statusListener != null) {
            statusListener.onKeyEvent(keyCode, event);
        }
        // The listener's return value is ignored; the key always continues to the default pre-IME
        // handling.
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The empty check stops a loop: clearing the text at fade end fires this callback again,
        // and that change must not restart the fade.
        if (!TextUtils.isEmpty(text)) {
            resetAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public static interface FadeStatusListener {
        boolean onKeyEvent(int keyCode, KeyEvent event);

        boolean onTextFaded(CharSequence text);
    }

    public void setInterceptor(FadeStatusListener interceptor) {
        statusListener = interceptor;
    }

    class FadeEndListener implements Animation.AnimationListener {
        final FadingTextView textView;

        FadeEndListener(FadingTextView fadingTextView) {
            this.textView = fadingTextView;
        }

        /**
         * The listener receives the text while it is still present; it is cleared only afterwards.
         */
        public void onAnimationEnd(Animation animation) {
            if (this.textView.statusListener != null) {
                this.textView.statusListener.onTextFaded(this.textView.getText());
            }
            this.textView.setText("");
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }
}
