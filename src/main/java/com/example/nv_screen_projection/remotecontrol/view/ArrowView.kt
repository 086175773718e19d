/*
 * Draws a filled triangle pointing down that spans the view's full width and height. onDraw
 * rebuilds one shared path from the current measured size each time it runs. setArrowColor can
 * replace the fill color at any time.
 */
package com.example.nv_screen_projection.remotecontrol.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt

class ArrowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    private val path = Path()

    private var color: Int = Color.BLACK

    init {
        mPaint.style = Paint.Style.FILL
        // Until setArrowColor is called, the arrow is drawn in blue.
        mPaint.color = Color.BLUE
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()

        path.apply {
            // reset clears the previous frame's triangle; without it, each draw would add another
            // outline to the same path.
            reset()

            moveTo(0f, 0f)

            lineTo(viewWidth, 0f)

            // The apex sits at the bottom centre, so a 40x20 view gives the corners (0,0), (40,0)
            // and (20,20).
            lineTo(viewWidth / 2, viewHeight)

            close()
        }

        canvas?.drawPath(path, mPaint)
    }

    fun setArrowColor(@ColorInt color: Int) {
        this.color = color
        this.mPaint.color = color
        // invalidate schedules a redraw so the new color appears without waiting for a size
        // change.
        invalidate()
    }

}
