/*
 * Draws a toggle switch driven by three rates from 0 to 1: innerContentRate scales a light track
 * about the centre, knobExpandRate widens the knob, and knobMoveRate slides the knob and blends
 * the background from grey to the tint. Each rate has a 300 ms ValueAnimator whose updates go
 * through a setter that stores the value and invalidates. onDraw rebuilds all geometry from the
 * rates and from sizes set in onMeasure, which must run first. Touches pass through onTouchEvent,
 * which commits gestureChecked into isOn on UP or CANCEL, then to a GestureDetector whose onDown,
 * onScroll and onSingleTapUp start the animations.
 */
package com.torsavel.mobile.component.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.torsavel.mobile.R;

public class ShSwitchView extends View {

    private Paint paint;
    private RectF trackRect, knobRect, innerRect;
    private int outerStrokeWidth;
    private float knobMinWidth, knobMaxWidth;
    /**
     * Committed state, set from gestureChecked when a gesture ends, by onSingleTapUp, or by setOn.
     */
    private boolean isOn;
    /**
     * State captured at touch-down; a tap toggles only while the state still equals it, and the
     * listener fires only when isOn differs from it.
     */
    private boolean wasOn;
    /**
     * Target state during a gesture: onScroll sets it from the finger's side of centre, and the UP
     * or CANCEL branch of onTouchEvent copies it into isOn.
     */
    private boolean gestureChecked;

    private GestureDetector gestureDetector;

    private int centerX;
    private int centerY;
    private int viewWidth;
    private int viewHeight;

    private int shadowSpace;
    private float trackWidth;
    private float trackHeight;
    private float cornerRadius;
    private int knobColor = 0xFFCCCCCC;
    /**
     * At 1 the track is drawn at full size; at 0 it shrinks to a point at the centre.
     */
    private float innerContentRate = 1;

    /**
     * At 0 the knob keeps its minimum width, a circle as tall as the track; at 1 it stretches to
     * knobMaxWidth.
     */
    private float knobExpandRate;
    /**
     * At 0 the knob sits at the left end over a grey background; at 1 it sits at the right end
     * with the full tint colour.
     */
    private float knobMoveRate;

    private ValueAnimator innerContentAnimator;

    private ValueAnimator knobExpandAnimator;
    private ValueAnimator knobMoveAnimator;

    private int currentTintColor;
    /**
     * Kept so setEnabled(true) can restore the tint after the disabled blend has replaced
     * currentTintColor.
     */
    private int baseTintColor;

    private OnStateChangeListener stateChangeListener;
    /**
     * When set, onAttachedToWindow replays the end-of-tap animations for isOn and then clears it.
     */
    private boolean pendingStateSync = false;
    private boolean attachedToWindow = false;

    public interface OnStateChangeListener {
        void onStateChanged(boolean on);
    }

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShSwitchView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShSwitchView);
        baseTintColor = typedArray.getColor(R.styleable.ShSwitchView_tintColor, 0xFF9CE949);
        currentTintColor = baseTintColor;
    
        // Defaults are a 1.5 dp stroke and 5 dp of shadow space, converted to pixels;
        // getDimensionPixelOffset truncates the attribute values to whole pixels.
        final int defStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5F, context.getResources().getDisplayMetrics());
        final int defShadowSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, context.getResources().getDisplayMetrics());
        outerStrokeWidth = typedArray.getDimensionPixelOffset(R.styleable.ShSwitchView_outerStrokeWidth, defStroke);
        shadowSpace = typedArray.getDimensionPixelOffset(R.styleable.ShSwitchView_shadowSpace, defShadowSpace);
      
        // Recycled once all attributes are read; the TypedArray must not be used after this.
        typedArray.recycle();
      
        knobRect = new RectF();
        trackRect = new RectF();
        new RectF();
        innerRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        new Path();

        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press off, a finger held still never puts the detector into long-press mode,
        // where it stops reporting scrolls and taps for the rest of the gesture.
        gestureDetector.setIsLongpressEnabled(false);

        // Uses software rendering because paint shadow layers on shapes, which onDraw uses for the
        // knob, are not drawn under hardware acceleration on older Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        initAnimators();
    
        context.getResources().getDrawable(R.drawable.shadow);
    }
  
    /**
     * Blends each channel linearly from color1 (per 0) to color2 (per 1) and always returns an
     * opaque colour; input alpha is ignored and each channel delta is truncated toward zero.
     * Example: red 0xCC (204) to 0x9C (156) at per 0.5 gives 204 + (int)(-24.0) = 180.
     */
    private int blendColor(float per, int color1, int color2) {
        int blendR1 = Color.red(color1);
        int blendG1 = Color.green(color1);
        int blendB1 = Color.blue(color1);

        int blendR2 = Color.red(color2);
        int blendG2 = Color.green(color2);
        int blendB2 = Color.blue(color2);

        int delR = (int) ((blendR2 - blendR1) * per);
        int delG = (int) ((blendG2 - blendG1) * per);
        int delB = (int) ((blendB2 - blendB1) * per);

        return Color.argb(0xff, blendR1 + delR, blendG1 + delG, blendB1 + delB);
    }
  
    /**
     * setFloatValues replaces each animator's start value before every start, so only the 300 ms
     * duration, the decelerating curve and the update listener feeding the matching setter matter
     * here.
     */
    private void initAnimators() {
        innerContentAnimator = ValueAnimator.ofFloat(innerContentRate, 1);
        knobExpandAnimator = ValueAnimator.ofFloat(knobExpandRate, 1);
        knobMoveAnimator = ValueAnimator.ofFloat(knobMoveRate, 1);

        innerContentAnimator.setDuration(300);
        knobExpandAnimator.setDuration(300);
        knobMoveAnimator.setDuration(300);

        innerContentAnimator.setInterpolator(new DecelerateInterpolator());
        knobExpandAnimator.setInterpolator(new DecelerateInterpolator());
        knobMoveAnimator.setInterpolator(new DecelerateInterpolator());

        innerContentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {

                setInnerContentRate((Float) animation.getAnimatedValue());
            }
        });
        knobExpandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                setKnobExpandRate((Float) animation.getAnimatedValue());
            }
        });
        knobMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                setKnobMoveRate((Float) animation.getAnimatedValue());
            }
        });
    }

    float getInnerContentRate() {
        return this.innerContentRate;
    }

    float getKnobExpandRate() {
        return this.knobExpandRate;
    }

    float getKnobMoveRate() {
        return this.knobMoveRate;
    }
  
    /**
     * Gets the state change listener
     */
    public OnStateChangeListener getOnSwitchStateChangeListener() {
        return this.stateChangeListener;
    }

    public int getTintColor() {
        return currentTintColor;
    }
  
  
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachedToWindow = true;

        // Replays the same animation set as onSingleTapUp, aimed at the current isOn, and reports
        // a change relative to wasOn.
        if (this.pendingStateSync) {
            gestureChecked = isOn;
            if (gestureChecked) {
                knobMoveAnimator.setFloatValues(knobMoveRate, 1);
                knobMoveAnimator.start();
                innerContentAnimator.setFloatValues(innerContentRate, 0);
            } else {
                knobMoveAnimator.setFloatValues(knobMoveRate, 0);
                knobMoveAnimator.start();
                innerContentAnimator.setFloatValues(innerContentRate, 1);
            }
            innerContentAnimator.start();
            knobExpandAnimator.setFloatValues(knobExpandRate, 0);
            knobExpandAnimator.start();

            if (stateChangeListener != null && isOn != wasOn) {

                stateChangeListener.onStateChanged(isOn);
            }
            pendingStateSync = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attachedToWindow = false;
    }
  
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width and height are taken from the specs' sizes without looking at their modes.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
      
        // A box flatter than 1:3 is made taller. For 300 x 60, 60/300 = 0.2, so viewHeight becomes
        // (int)(300 * 0.33333) = 99.
        if (viewHeight / (float) viewWidth < 0.33333F) {
            viewHeight = (int) (viewWidth * 0.33333F);
            super.setMeasuredDimension(
                            MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.getMode(widthMeasureSpec)),
                            MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.getMode(heightMeasureSpec)));
        }

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // Half the height less the shadow inset, which makes the background drawn in onDraw a pill
        // shape.
        cornerRadius = centerY - shadowSpace;
      
        // trackRect starts inset by stroke plus shadow on every side. trackWidth and trackHeight
        // keep this full size because onDraw overwrites trackRect on every frame.
        trackRect.top = trackRect.left = outerStrokeWidth + shadowSpace;
        trackRect.right = viewWidth - outerStrokeWidth - shadowSpace;
        trackRect.bottom = viewHeight - outerStrokeWidth - shadowSpace;
     
        trackWidth = trackRect.width();
        trackHeight = trackRect.height();
      
        // The knob starts as a square at the left whose side is the inset height, e.g. 100 - 12 =
        // 88 for a 100 px tall view with a 1 px stroke and 5 px of shadow space.
        knobRect.top = knobRect.left = outerStrokeWidth + shadowSpace;
        knobRect.bottom = knobRect.right = viewHeight - outerStrokeWidth - shadowSpace;
      
        knobMinWidth = knobRect.height();
       
        // The stretched knob is at most 70% of the view width and never more than 1.25 times its
        // resting side. For a 300 x 100 view with that 88 px side, 0.7 * 300 = 210 is capped to
        // 110.
        knobMaxWidth = viewWidth * 0.7F;
        if (knobMaxWidth > knobRect.width() * 1.25F) {
            knobMaxWidth = knobRect.width() * 1.25F;
        }
    }

    // 手势
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(final MotionEvent e) {
            // A disabled view declines the gesture.
            if (!isEnabled()) {
                return false;
            }
            // Press feedback: remember the starting state, collapse the track and widen the knob.
            wasOn = isOn;

            innerContentAnimator.setFloatValues(innerContentRate, 0);
            innerContentAnimator.start();

            knobExpandAnimator.setFloatValues(knobExpandRate, 1);
            knobExpandAnimator.start();
            // The detector's result becomes this view's touch result, so returning true keeps the
            // rest of the gesture arriving.
            return true;
        }

        @Override
        public void onShowPress(final MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            // onTouchEvent's UP branch runs before the detector sees the UP, so after a plain tap
            // isOn equals wasOn here and both flags are flipped. If a scroll already changed
            // gestureChecked, the tap keeps that result.
            isOn = gestureChecked;
            if (wasOn == isOn) {
                isOn = !isOn;
                gestureChecked = !gestureChecked;
            }

            // When on, the knob moves right and the track stays collapsed; when off, the knob
            // moves left and the track grows back.
            if (gestureChecked) {
                knobMoveAnimator.setFloatValues(knobMoveRate, 1);
                knobMoveAnimator.start();
                innerContentAnimator.setFloatValues(innerContentRate, 0);

            } else {
                knobMoveAnimator.setFloatValues(knobMoveRate, 0);
                knobMoveAnimator.start();
                innerContentAnimator.setFloatValues(innerContentRate, 1);

            }
            innerContentAnimator.start();

            // The knob returns to its minimum width in both cases.
            knobExpandAnimator.setFloatValues(knobExpandRate, 0);
            knobExpandAnimator.start();
            if (stateChangeListener != null && isOn != wasOn) {
                stateChangeListener.onStateChanged(isOn);
            }

            return true;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // The knob follows the finger's half of the view: right of centerX means on, left
            // means off. The early returns avoid restarting an animation already heading to the
            // same side.
            if (e2.getX() > centerX) {
                if (gestureChecked) {
                    return true;
                }
                gestureChecked = !gestureChecked;
                knobMoveAnimator.setFloatValues(knobMoveRate, 1);
                knobMoveAnimator.start();
                innerContentAnimator.setFloatValues(innerContentRate, 0);
                innerContentAnimator.start();
            } else {
                if (!gestureChecked) {
                    return true;
                }
                // The track is not regrown here; the UP or CANCEL branch of onTouchEvent regrows
                // it when gestureChecked ends up false.
                gestureChecked = !gestureChecked;
                knobMoveAnimator.setFloatValues(knobMoveRate, 0);
                knobMoveAnimator.start();
            }
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        final int eventAction = event.getAction();
        // Ends the gesture before the detector sees the event: it regrows the track if the result
        // is off, shrinks the knob, and commits gestureChecked into isOn.
        if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
            if (!gestureChecked) {
                innerContentAnimator.setFloatValues(innerContentRate, 1);
                innerContentAnimator.start();
            }
            knobExpandAnimator.setFloatValues(knobExpandRate, 0);
            knobExpandAnimator.start();

            isOn = gestureChecked;
            if (stateChangeListener != null && isOn != wasOn) {
                stateChangeListener.onStateChanged(isOn);
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
     
        // The disabled tint is halfway between the base tint and white, e.g. a red channel of 0x9C
        // (156) becomes 156 + (int)(99 * 0.5) = 205.
        currentTintColor= enabled ?
                        baseTintColor :
                        blendColor(0.5F, baseTintColor, 0xFFFFFFFF);
    }

    void setInnerContentRate(final float innerContentRate) {
        this.innerContentRate = innerContentRate;
        invalidate();
    }

    void setKnobExpandRate(final float knobExpandRate) {
        this.knobExpandRate = knobExpandRate;
        invalidate();
    }

    void setKnobMoveRate(final float knobMoveRate) {
        this.knobMoveRate = knobMoveRate;
        invalidate();
    }

    /**
     * Sets the On Switch State Change Listener
     */
    public void setOnSwitchStateChangeListener(final OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * Updates both colours, so a later setEnabled(true) keeps this tint.
     */
    public void setTintColor(final int tintColor) {
        this.currentTintColor = tintColor;
        this.baseTintColor = tintColor;
    }

    /**
     * Sets the On state
     */
    public void setOn(final boolean isOn) {
        // Jumps straight to the end state without animation and keeps gestureChecked in step; the
        // listener is called only when the state actually changes.
        if (this.isOn != isOn) {
            this.isOn = isOn;
            this.gestureChecked = isOn;
            if (isOn) {
                setKnobMoveRate(1);
                setInnerContentRate(0);
            } else {
                setKnobMoveRate(0);
                setInnerContentRate(1);
            }
            setKnobExpandRate(0);

            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(this.isOn);
            }
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The track is scaled about the centre: with trackWidth 288 and innerContentRate 0.5 it
        // spans centerX - 72 to centerX + 72.
        float trackTargetWidth = trackWidth / 2 * innerContentRate;
        float trackTargetHeight = trackHeight / 2 * innerContentRate;

        trackRect.left = centerX - trackTargetWidth;
        trackRect.top = centerY - trackTargetHeight;
        trackRect.right = centerX + trackTargetWidth;
        trackRect.bottom = centerY + trackTargetHeight;
     
        // Runs linearly from knobMinWidth to knobMaxWidth, e.g. 88 and 110 at rate 0.5 give 99.
        final float knobTargetWidth = knobMinWidth + (knobMaxWidth - knobMinWidth) * knobExpandRate;
     
        // Resizes the knob from one edge; only the resulting width is kept, because the left edge
        // is set again from knobMoveRate below.
        if (knobRect.left + knobRect.width() / 2 > centerX) {
            knobRect.left = knobRect.right - knobTargetWidth;
        } else {
            knobRect.right = knobRect.left + knobTargetWidth;
        }
      
        final float knobWidth = knobRect.width();
        // This travel range puts the knob's right edge on the right inset at rate 1. For a 300 px
        // view, an 88 px knob and a 6 px inset it is 300 - 88 - 12 = 200, so rate 0.5 puts the
        // left edge at 106.
        final float maxoffset = viewWidth - knobWidth - ((shadowSpace + outerStrokeWidth) * 2);
        float knobOffset = maxoffset * knobMoveRate;
      
        // The background colour goes from grey at the left end to the tint at the right end.
        knobColor = blendColor(knobMoveRate, 0xFFCCCCCC, currentTintColor);
      
        knobRect.left = shadowSpace + outerStrokeWidth + knobOffset;
        knobRect.right = knobRect.left + knobWidth;
     
        paint.setColor(knobColor);
        paint.setStyle(Paint.Style.FILL);

        // The background is inset only by shadowSpace, so it reaches outerStrokeWidth beyond the
        // resting track on each side.
        int cpy = shadowSpace;
        int cpx = shadowSpace;
        int pwx = viewWidth - shadowSpace;
        int pwy = viewHeight - shadowSpace;
        float radius = cornerRadius;
        innerRect.left=cpx;
        innerRect.top=cpy;
        innerRect.right = pwx;
        innerRect.bottom = pwy;
        canvas.drawRoundRect(innerRect, radius, radius, paint);

     
        paint.setColor(0xFFF5F5F5);
        // The light track's corner radius is half its current height, so it stays a pill as it
        // shrinks.
        canvas.drawRoundRect(trackRect, trackRect.height() / 2.0F, trackRect.height() / 2.0F, paint);
     
     
        // The knob is drawn in the same light colour as the track, with a shadow offset down by
        // half the shadow space and fainter when disabled. A radius of cornerRadius -
        // outerStrokeWidth equals half the knob height, which makes its ends round.
        paint.setShadowLayer(2F, 0F, shadowSpace / 2, isEnabled() ? 0x20000000 : 0x10000000);
        canvas.drawRoundRect(knobRect, cornerRadius - outerStrokeWidth, cornerRadius-outerStrokeWidth, paint);
     
        // Clears the shadow so the outline and the next frame's fills are drawn without it.
        paint.setShadowLayer(0F, 0F, 0F, 0);
     
        // Draws a 1 px grey outline around the knob.
        paint.setColor(0xFFCCCCCC);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawRoundRect(knobRect, cornerRadius-outerStrokeWidth, cornerRadius-outerStrokeWidth, paint);
    
    
    }
   
}
