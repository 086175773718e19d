/*
 * A touch pad showing single-finger and two-finger guide text. It animates on press and release,
 * reports each press and release to onTouchEventListener, and while isInterceptClick is true
 * swallows taps so only real drags reach its children. dispatchTouchEvent keeps the press point in
 * touchDownPointF and clears it on release or cancel. The release distance is compared with
 * scaledTouchSlop to tell a tap from a drag. While the view is disabled, every event is consumed
 * and nothing reaches the children or the listener.
 */
package com.example.nv_screen_projection.remotecontrol.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import com.example.nv_screen_projection.common.CommonObject
import com.example.nv_screen_projection.databinding.LayoutTouchPadBinding
import com.example.nv_screen_projection.utils.Utils
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class ControlTouchPadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ControlPadView(context, attrs) {
    /**
     * Passing this as the parent attaches the inflated pad layout directly inside this view.
     */
    private val binding = LayoutTouchPadBinding.inflate(LayoutInflater.from(context), this)

    var isInterceptClick = true

    private var touchDownPointF: PointF? = null//记录按下的点

    init {
        initView()
    }

    private fun initView() {
        binding.singleFinger.text = CommonObject.getText("documentGuideSinglePoint", "单指滑动页面")
        binding.doubleFinger.text = CommonObject.getText("documentGuideDoublePoint", "双指放大缩小")
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (isEnabled) {
            // A null event matches no branch and goes straight to the normal dispatch.
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    executeTransition()
                    touchDownPointF = PointF(ev.x, ev.y)
                    // Resetting here lets a subclass vibrate once during this new gesture.
                    vibrateShowed = false//每次操作回调前先设置回默认值
                    onTouchEventListener?.onTouchDown()
                }
                MotionEvent.ACTION_MOVE -> {
                }
                MotionEvent.ACTION_UP -> {
                    executeTransition()
                    // The listener hears the release before the tap check, so it gets onTouchUp
                    // even when the tap is swallowed.
                    onTouchEventListener?.onTouchUp()

                    touchDownPointF?.let {
                        if (!isInterceptClick) {
                            // This leaves only the let block; the press point is still cleared
                            // below and the release is dispatched normally.
                            return@let//若不拦截，直接往下执行，做处理
                        }
                        //判断是否是单击模式，若为单击模式，则点击事件不分配，并恢复初始化
                        val x = abs(ev.x - it.x)
                        val y = abs(ev.y - it.y)
                        //勾股定理求距离
                        val distance = sqrt(x.toDouble().pow(2.0) + y.toDouble().pow(2.0))

                        // Example: if the slop were 8 px, a press at (100,100) released at
                        // (104,103) moves 5 px. That counts as a tap, and the release is consumed
                        // without reaching the children.
                        if (distance < scaledTouchSlop) {
                            //此处必须恢复初始值
                            touchDownPointF = null
                            return true
                        }
                    }
                    //恢复初始值
                    touchDownPointF = null
                }
                MotionEvent.ACTION_CANCEL -> {
                    executeTransition()
                    //恢复初始值
                    touchDownPointF = null
                    onTouchEventListener?.onTouchUp()
                }
            }
        } else {
            // The return skips super, so a disabled pad consumes every event and nothing is passed
            // to its children.
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 获取手指移动的方向
     */
    private fun getMoveOrientation(x: Float, y: Float): Int {

        // Without a recorded press point there is no movement to measure, so the result is
        // ORIENTATION_NONE.
        touchDownPointF?.let {
            val xDistance = x - it.x
            val yDistance = y - it.y

            if (abs(xDistance) < scaledTouchSlop && abs(yDistance) < scaledTouchSlop) {
                return ORIENTATION_NONE
            }

            // Within 5 px of each other the move is treated as diagonal. For example, dx=30,
            // dy=-10 gives 20 > 5, so RIGHT. dx=20, dy=-18 gives neither, so RIGHT or TOP.
            return if (abs(xDistance) - abs(yDistance) > 5)
                if (xDistance > 0)
                    ORIENTATION_RIGHT
                else
                    ORIENTATION_LEFT
            else if (abs(yDistance) - abs(xDistance) > 5)
                if (yDistance > 0)
                    ORIENTATION_BOTTOM
                else
                    ORIENTATION_TOP
            else if (xDistance > 0 && yDistance > 0)
                ORIENTATION_RIGHT or ORIENTATION_BOTTOM
            else if (xDistance < 0 && yDistance < 0)
                ORIENTATION_LEFT or ORIENTATION_TOP
            else if (xDistance < 0 && yDistance > 0)
                ORIENTATION_LEFT or ORIENTATION_BOTTOM
            else
                ORIENTATION_RIGHT or ORIENTATION_TOP

        }
        return ORIENTATION_NONE
    }

    fun updateVerticalLayout() {
        binding.operation.orientation = LinearLayout.VERTICAL

        // The cast assumes operationDoubleFinger sits inside a LinearLayout.
        val layoutParams = binding.operationDoubleFinger.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = Utils.dp2px(context, 80)
        layoutParams.marginStart = 0

        // Reassigning the params makes the view apply the new margins.
        binding.operationDoubleFinger.layoutParams = layoutParams
    }

    fun closeDoubleFingerOperation() {
        binding.operationDoubleFinger.visibility = GONE
    }

    companion object {
        /**
         * Each value is its own bit, so diagonal results combine two directions with or, and NONE
         * never overlaps a direction.
         */
        private const val ORIENTATION_NONE = 1 shl 1
        private const val ORIENTATION_LEFT = 1 shl 2
        private const val ORIENTATION_TOP = 1 shl 3
        private const val ORIENTATION_RIGHT = 1 shl 4
        private const val ORIENTATION_BOTTOM = 1 shl 5
    }

}
