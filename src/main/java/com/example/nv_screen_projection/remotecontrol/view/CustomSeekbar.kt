/*
 * Draws a pill-shaped seek bar whose filled track grows from the left with the current value, and
 * lets the user drag a thumb to change that value. Attributes are read once during construction.
 * onSizeChanged lays out the background and a square icon area on the left, and
 * updateThumbLocation derives the progress and thumb rectangles from the value. Horizontal drags
 * become value deltas through getProgressByDx, and updateProgress clamps them and either applies
 * them at once or animates them through progressAnimator. Both paths end in valueChanged, which
 * stores the value, moves the thumb and notifies onSeekbarTrackListener.
 */
package com.example.nv_screen_projection.remotecontrol.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.example.nv_screen_projection.R

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 *
 * @Description: 自定义的Seekbar控件，目的是为了指标进度条
 */
class CustomSeekbar(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : View(context, attrs, defStyleAttr) {

    /** 滑块拖动中 */
    private var isDragging = false
    /** 最后一次移动的X坐标 */
    private var lastX = 0f

    /**
     * First created inside setBgColor during construction, after bgColor already holds the
     * attribute color.
     */
    private val bgPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            color = bgColor
        }
    }

    private val progressPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            color = progressColor
        }
    }

    private val bgRect by lazy { RectF() }
    private val progressRect by lazy { RectF() }
    private val thumbRect by lazy { RectF() }
    private val leftAreaRect by lazy { RectF() }
    /**
     * Half of this slop, using integer division, is the smallest horizontal move that ACTION_MOVE
     * applies.
     */
    private val scaledTouchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }
    private val progressAnimator by lazy { ValueAnimator() }

    private var bgColor = Color.GRAY
    private var progressColor = Color.WHITE
    /**
     * Inset in pixels between the background edge and the progress pill, applied to the top, left
     * and bottom.
     */
    private var _progressPadding = DEFAULT_PADDING
    private var _valueIcon: Drawable? = null
    private var _valueMinIcon: Drawable? = null
    private var _thumbIcon: Drawable? = null
    private var _max = DEFAULT_MAX
    private var _min = DEFAULT_MIN
    private var _value = 50
    /**
     * Fraction of a rectangle's height that an icon occupies; processAttributes keeps it within
     * 0.2 to 1.
     */
    private var _iconRatioByHeight = 1f

    var onSeekbarTrackListener: OnSeekbarTrackListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        processAttributes(context, attrs, defStyleAttr)
        progressAnimator.duration = 300
        progressAnimator.addUpdateListener {
            // The animator is fed with setIntValues, so each frame's value parses back to an Int
            // and goes through the same valueChanged path as immediate updates.
            valueChanged(Integer.parseInt(it.animatedValue.toString()), isDragging)
            progressAnimator.interpolator = LinearOutSlowInInterpolator()
            postInvalidate()
        }
    }

    private fun setBgColor(value: Int) {
        bgColor = value
        bgPaint.color = value
    }

    private fun setProgressColor(value: Int) {
        progressColor = value
        progressPaint.color = value
    }

    /**
     * 获取滑块的区域
     */
    fun getThumbAreaRect(): RectF {
        // Returns a copy, so callers cannot move the internal thumb rectangle.
        return RectF(thumbRect)
    }

    /**
     * 设置最大值，默认100
     */
    fun setMax(value: Int) {
        if (value != _max) {
            // The stored value is at least 1, so setMax(0) stores 1.
            _max = value.coerceAtLeast(1)
            postInvalidate()
        }
    }

    /**
     * 设置当前值
     */
    fun setValue(newValue: Int) {
        // Clamped to the min..max range and applied without animation.
        updateProgress( newValue, false)
    }

    private fun valueChanged(progress: Int, isDragging: Boolean) {
        // A repeated value returns early, with no relayout and no listener callback.
        if (progress == _value) return;
        _value = progress
        updateThumbLocation()
        onSeekbarTrackListener?.onValueChange(progress, isDragging)
    }

    private fun processAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CustomSeekBar,
            defStyleAttr,
            R.style.Widget_CustomSeekBar
        )
        _max = typedArray.getInt(
            R.styleable.CustomSeekBar_seekbarMax,
            DEFAULT_MAX
        )
        _min = typedArray.getInt(R.styleable.CustomSeekBar_seekbarMin, DEFAULT_MIN)
        // The default is the minimum read on the line above.
        _value = typedArray.getInt(R.styleable.CustomSeekBar_seekbarValue, _min)
        _progressPadding = typedArray.getDimensionPixelSize(
            R.styleable.CustomSeekBar_seekbarTrackPadding,
            DEFAULT_PADDING
        )
        _valueIcon = typedArray.getDrawable(R.styleable.CustomSeekBar_seekbarValueIcon)
        _valueMinIcon = typedArray.getDrawable(R.styleable.CustomSeekBar_seekbarValueMinIcon)
        _thumbIcon = typedArray.getDrawable(R.styleable.CustomSeekBar_seekbarThumb)
        // For example, 1.5 becomes 1 and 0.1 becomes 0.2.
        _iconRatioByHeight = Math.max(0.2F,
            Math.min(1F, typedArray.getFloat(R.styleable.CustomSeekBar_seekbarIconRatioByHeight ,1F))
        );
        setProgressColor(
            typedArray.getColor(
                R.styleable.CustomSeekBar_seekbarValueColor,
                Color.WHITE
            )
        )
        setBgColor(
            typedArray.getColor(
                R.styleable.CustomSeekBar_seekbarBgColor,
                Color.GRAY
            )
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // left and top stay at 0, so the background covers the whole view.
        bgRect.right = w.toFloat()
        bgRect.bottom = h.toFloat()
        // Example: h = 56 and padding 8 give a 40 by 40 icon square at (8, 8).
        val centerH: Int = h - _progressPadding * 2
        leftAreaRect.top = _progressPadding.toFloat()
        leftAreaRect.left = _progressPadding.toFloat()
        leftAreaRect.bottom = leftAreaRect.top + centerH
        leftAreaRect.right = leftAreaRect.left + centerH
        // The thumb position depends on the background width and height, so it is recomputed for
        // every new size.
        updateThumbLocation()
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            // A corner radius of half the height gives fully rounded ends.
            drawRoundRect(bgRect, bgRect.height() / 2f, bgRect.height() / 2f, bgPaint)
            drawValueProgress(this)
            drawValueIcon(this, this)
            drawThumb(this, this)
        }
    }

    private fun drawValueProgress(cv: Canvas) {
        // At the minimum the pill is hidden, except during a drag.
        if (_value == _min && !isDragging) {
            return
        }
        cv.drawRoundRect(
            progressRect,
            progressRect.height() / 2f,
            progressRect.height() / 2f,
            progressPaint
        )
    }

    /**
     * Returns a square of side ratio × height, inset equally from the rectangle's top-left.
     * Example: height 40 and ratio 0.5 give a 20-pixel square offset by 10. The square is centered
     * only when the input rectangle is square.
     */
    private fun getIconRectF(rect: RectF): RectF {
        val size = rect.height()
        return RectF().apply {
            top = rect.top +  (1f - _iconRatioByHeight) / 2f * size
            left = rect.left + (1f -  _iconRatioByHeight) / 2f * size
            bottom = top +  _iconRatioByHeight * size
            right = left +  _iconRatioByHeight * size
        }
    }

    private fun drawValueIcon(canvas: Canvas, cv: Canvas) {
        var icon = _valueIcon
        // The minimum icon, when one is set, replaces the normal icon while the value equals the
        // minimum.
        if (_valueMinIcon != null && _value == _min) {
            icon = _valueMinIcon;
        }
        icon?.let {
            val rect = getIconRectF(leftAreaRect)
            // Resizes the drawable so its longer side matches the icon square.
            adjustDrawableBoundsIfNeed(it, rect.width() / 2f)
            canvas.save()
            // Drawable bounds start at the origin, so this translation centers the drawable on the
            // icon square.
            canvas.translate(
                rect.centerX() - it.bounds.width() / 2f,
                rect.centerY() - it.bounds.height() / 2
            )
            it.draw(cv)
            canvas.restore()
        }
    }

    private fun drawThumb(canvas: Canvas, cv: Canvas) {
        val rect = getIconRectF(thumbRect)
        val minIconRect = getIconRectF(leftAreaRect)
        // 如果与最小值图标区域重叠就不绘制拖动球
        if (_thumbIcon != null && rect.left >= minIconRect.right) {
            // The thumb is skipped until its icon square lies entirely to the right of the left
            // icon square.
            adjustDrawableBoundsIfNeed(_thumbIcon!!, rect.width() / 2)
            canvas.save()
            canvas.translate(
                rect.centerX() - _thumbIcon!!.bounds.width() / 2f,
                rect.centerY() - _thumbIcon!!.bounds.height() / 2
            )
            _thumbIcon?.draw(cv)
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                // A drag starts only when the press lands inside the thumb. Other presses change
                // nothing, but the method still returns true.
                if (thumbRect.contains(x, y)) {
                    lastX = x
                    // 说明在滑块上点击
                    isDragging = true
                    postInvalidate()
                    onSeekbarTrackListener?.onTrackStart(_value)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (abs(event.x - lastX) >= scaledTouchSlop / 2 && isDragging) {
                    // The delta is measured from the last applied position. Smaller moves are not
                    // applied and do not reset lastX, so they add up until they pass the
                    // threshold.
                    val progress =  getProgressByDx(event.x - lastX)
                    updateProgress( progress.roundToInt(), false)
                    lastX = event.x
                }

            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // On release or cancel, the distance left since the last applied move is applied
                // with animation.
                val dx = event.x - lastX
                // Only a press that started on the thumb gets the animated final update and
                // onTrackEnd.
                if (isDragging) {
                    isDragging = false
                    val progress =  getProgressByDx(dx)
                    updateProgress( progress.roundToInt(), true)
                    // thumbRect may still be at its old position here, because the final update is
                    // animating.
                    lastX = thumbRect.centerX()
                    postInvalidate()
                    onSeekbarTrackListener?.onTrackEnd(_value)
                }
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true
    }

    private fun getProgressByDx(dx: Float): Float {
        // The thumb travels width minus height pixels. Example: width 456 and height 56 give 400
        // pixels for a 0..100 range, so a 40-pixel drag adds 10 to the current value.
        return dx / (bgRect.width() - bgRect.height()) * valueLength() + _value
    }

    /**
     * 更新滑块位置。
     */
    private fun updateThumbLocation() {
        // Example: with a 456 by 56 background and padding 8, the pill is 40 pixels tall and the
        // travel is 400. Value 50 gives right = 40 + 8 + 200 = 248 and a thumb left edge of 208.
        // At the minimum the pill is a 40-pixel square over the left icon area.
        val percent = (_value - _min) * 1f / valueLength()
        val range = bgRect.width() - bgRect.height()
        progressRect.left = _progressPadding.toFloat()
        progressRect.top = _progressPadding.toFloat()
        progressRect.bottom = bgRect.height() - _progressPadding
        progressRect.right = progressRect.height() + _progressPadding + range * percent
        thumbRect.set(progressRect)
        // The thumb is the square at the right end of the progress pill.
        thumbRect.left = progressRect.right - progressRect.height()
    }

    /**
     * 更新滑动进度值
     */
    private fun updateProgress( value: Int, animate: Boolean) {
        val value = value.coerceAtMost(_max).coerceAtLeast(_min)
        if (animate) {
            val diff = abs(value - _value)
            val progressPercent = diff * 1f / valueLength()
            // Jumps under 35% of the range take 500 ms per full range, so 20 of 100 takes 100 ms;
            // larger jumps take 300 ms.
            val duration =
                if (progressPercent < 0.35) max(progressPercent * 500, 0f) else 300
            // Cancelling first makes a new animation start from the current _value, not from a
            // stale target.
            progressAnimator.cancel()
            progressAnimator.duration = duration.toLong()
            progressAnimator.setIntValues(_value, value)
            progressAnimator.start()
        } else {
            valueChanged(value, isDragging)
            postInvalidate()
        }
    }

    private fun valueLength(): Int {
        // Kept at least 1 so percent and delta calculations never divide by zero when max is not
        // above min.
        return max(1, _max - _min)
    }


    companion object {

        private const val DEFAULT_PADDING = 8
        private const val DEFAULT_MAX = 100
        private const val DEFAULT_MIN = 0

        private fun adjustDrawableBoundsIfNeed(drawable: Drawable, radius: Float) {

            // The target size is the diameter, which is the icon square's width.
            val newWidth = (radius * 2).roundToInt()
            val oldWidth = drawable.intrinsicWidth;
            val oldHeight = drawable.intrinsicHeight

            // Bounds are rewritten only when the longer side differs from the target, so repeated
            // draws do not reset them.
            if (newWidth != max(drawable.bounds.width(), drawable.bounds.height())) {
                // A drawable with no intrinsic size gets square bounds of the target size.
                if (oldWidth == -1 && oldHeight == -1) {
                    drawable.setBounds(0, 0, newWidth, newWidth)
                    return
                }
                // Keeps the aspect ratio by scaling the longer side to the target. Example: 24 by
                // 12 with a target of 20 gives 20 by 10.
                val scale = newWidth * 1f / max(oldWidth, oldHeight)
                drawable.setBounds(0, 0, (oldWidth * scale).toInt(), (oldHeight * scale).toInt())
            }
        }
    }
}
