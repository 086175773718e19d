/*
 * A ConstraintLayout base for control pads that gives subclasses a shared fade for animating
 * layout changes, a vibration that fires at most once until vibrateShowed is reset, the system
 * touch-slop distance, and a hook for placing tip text. Subclasses set vibrateShowed to false at
 * the start of each gesture; after that, only the first vibrate call buzzes.
 */
package com.example.nv_screen_projection.remotecontrol.view

import android.content.Context
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.nv_screen_projection.utils.VibrateUtils

open class ControlPadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * Used by executeTransition whenever no transition is passed, so layout changes fade over 100
     * ms.
     */
    private var defaultTransition: Fade = Fade().apply {
        duration = 100
    }

    var onTouchEventListener: OnTouchEventListener? = null

    /**
     * 每次操作回调OnTouchListener前应当先设置为false
     */
    protected var vibrateShowed = false

    protected fun executeTransition(transition: Transition? = null) {
        TransitionManager.beginDelayedTransition(this, transition ?: defaultTransition)
    }

    /**
     * The first call after vibrateShowed is reset vibrates. Later calls do nothing until the
     * subclass sets the flag to false again.
     */
    protected fun vibrate(spaceMillis: Int = 100) {
        if (!vibrateShowed) {
            vibrateShowed = true
            VibrateUtils.spaceVibrate(context, spaceMillis)
        }
    }

    protected open fun setTipsVerticalBias(view: View, bias: Float) {
        //设置用于提示信息的文本的位置
        val layoutParams = view.layoutParams
        // Views whose parent is not a ConstraintLayout keep their position.
        if (layoutParams is LayoutParams) {
            layoutParams.verticalBias = bias
        }
    }

    open fun setTipsVerticalBias(bias: Float) {
        //用于子类重写
    }

    /**
     * Read from the system configuration on first use, then cached for this view's lifetime.
     */
    protected val scaledTouchSlop: Int by lazy { ViewConfiguration.get(context).scaledTouchSlop }
}
