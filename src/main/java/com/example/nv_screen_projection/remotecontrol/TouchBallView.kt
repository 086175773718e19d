/*
 * Draws a filled blue circle of radius 50 px under the finger while it touches or moves. It clears
 * the circle 2 seconds after the finger lifts. The touch handler stores the point and redraws, and
 * onDraw paints it.
 */
package com.example.nv_screen_projection.remotecontrol

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * desc: 触摸的小球
 */
class TouchBallView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private var touchPoint: PointF? = null
    /**
     * Clears the point and redraws, which removes the circle 2 seconds after a lift.
     */
    private val runnable = Runnable {
        touchPoint = null
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Cancels a pending clear, so a new touch within 2 seconds of the last lift is not
                // wiped out.
                removeCallbacks(runnable)
                touchPoint = PointF(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                touchPoint = PointF(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                // Restarts the 2-second timer on each lift, so only the latest lift decides when
                // the circle disappears.
                removeCallbacks(runnable)
                postDelayed(runnable, 2000)
            }
        }
        super.onTouchEvent(event)
        // Consumed, so the move and the lift of the gesture reach this view too.
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // With no stored point nothing is drawn, which is how the circle disappears after the
        // runnable runs.
        touchPoint?.let { point ->
            canvas?.drawCircle(point.x, point.y, 50F, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLUE
                strokeJoin = Paint.Join.ROUND
                style = Paint.Style.FILL_AND_STROKE
            })
        }
    }
}
