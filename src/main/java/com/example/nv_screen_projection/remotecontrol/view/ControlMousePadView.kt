/*
 * Mouse-pad variant of ControlPadView. On touch down it hides the round touch card, shows a
 * pressed background, vibrates and notifies onTouchEventListener. On up or cancel it restores the
 * card and notifies again. This work happens in dispatchTouchEvent before the event goes on to the
 * default dispatch.
 */
package com.example.nv_screen_projection.remotecontrol.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import com.example.nv_screen_projection.databinding.LayoutMousePadBinding

class ControlMousePadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ControlPadView(context, attrs) {

    private val binding = LayoutMousePadBinding.inflate(LayoutInflater.from(context), this)

    init {
        initView()
    }

    private fun initView() {
        // post defers the radius until after layout, when the card's width is known rather than
        // still zero.
        binding.mousePadTouchCard.post {
            // mousePadTouchCard是个正方形，圆角边长的一半就是圆
            binding.mousePadTouchCard.radius = binding.mousePadTouchCard.width/2F
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // While disabled, every event is consumed with no visual change, vibration or forwarding.
        if (!isEnabled) return true
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                executeTransition()
                binding.mousePadTouchBg.visibility = View.VISIBLE
                binding.mousePadTouchCard.visibility = View.GONE
                // vibrateShowed and vibrate come from ControlPadView; the flag is cleared before
                // vibrating on each new press.
                vibrateShowed = false
                vibrate()
                onTouchEventListener?.onTouchDown()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                executeTransition()
                binding.mousePadTouchBg.visibility = View.GONE
                binding.mousePadTouchCard.visibility = View.VISIBLE
                onTouchEventListener?.onTouchUp()
            }
        }
        // Still forwarded to the default dispatch, so children and onTouchEvent receive the event
        // after the visuals change.
        return super.dispatchTouchEvent(ev)
    }

    fun setTipsText(text: CharSequence) {
        binding.mousePadTouchTips.text = text
    }

    override fun setTipsVerticalBias(bias: Float) {
        // Passes the touch card to the superclass overload as the view whose tips bias is set.
        super.setTipsVerticalBias(binding.mousePadTouchCard, bias)
    }

}
