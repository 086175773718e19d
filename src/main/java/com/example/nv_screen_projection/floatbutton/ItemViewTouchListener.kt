/*
 * Lets a view in a WindowManager overlay be dragged, and tells a tap from a drag. ACTION_DOWN
 * records the raw start point and returns false so the event keeps propagating. ACTION_MOVE adds
 * the raw-coordinate change since the previous event to layoutParams.x and y and reapplies them.
 * ACTION_UP consumes the event only if the finger ended farther than the touch slop from where it
 * went down.
 */
package com.example.nv_screen_projection.floatbutton

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 描述: 悬浮窗口拖动
 */
class ItemViewTouchListener(
    private val context: Context,
    private val layoutParams: WindowManager.LayoutParams?,
    private val windowManager: WindowManager,
) : View.OnTouchListener {

    /**
     * Last raw screen position seen; it is updated on every move, so each delta covers only the
     * step since the previous event.
     */
    private var x = 0
    private var y = 0
    private val scaledTouchSlop by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }
    private var actionDownPoint: PointF? = null
    private var actionDownTime: Long = 0

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                x = motionEvent.rawX.toInt()
                y = motionEvent.rawY.toInt()
                actionDownPoint = PointF(motionEvent.rawX, motionEvent.rawY)
                actionDownTime = System.currentTimeMillis()
                return false
            }
            MotionEvent.ACTION_MOVE -> { //滑动事件
                val nowX = motionEvent.rawX.toInt() //获取实时移动后的item对于屏幕左上角的X坐标
                val nowY = motionEvent.rawY.toInt() //获取实时移动后的item对于屏幕左上角的Y坐标
                val movedX = nowX - x //获取移动事件的相对偏移量
                val movedY = nowY - y
                x = nowX
                y = nowY
                // With null params the tracked position still updates, but the window does not
                // move.
                if (layoutParams != null) {
                    layoutParams.x = layoutParams.x + movedX //最后窗体要变更位置的x坐标
                    layoutParams.y = layoutParams.y + movedY
                    //刷新窗口状态
                    windowManager.updateViewLayout(view, layoutParams)
                }
            }
            MotionEvent.ACTION_UP -> {
                // This is the straight-line distance from the down point; for example, a shift of
                // 3 and 4 pixels gives 5. Returning true above the slop consumes the up event, so
                // a drag is not treated as a click. Without a recorded down point, the start falls
                // back to 0,0.
                return sqrt(abs(motionEvent.rawX - (actionDownPoint?.x ?: 0f)).toDouble().pow(2.0)
                        + abs(motionEvent.rawY - (actionDownPoint?.y ?: 0f)).toDouble().pow(2.0)) > scaledTouchSlop
            }
        }
        return false
    }
}
