/*
 * Builds a handheld remote with a volume seekbar, two touch pads and key buttons. Dragging the
 * seekbar shows its value in a floating tip, sends live updates through updateVol and vibrates;
 * releasing it hides the tip and reports the final value and maxVol to onViewActionCallback. Each
 * pad disables the other while it is touched. Clicks on back, home and menu are also sent to
 * ReportHelper after the base class handles them.
 */
package com.example.nv_screen_projection.remotecontrol.impl

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.example.nv_screen_projection.R
import com.example.nv_screen_projection.databinding.LayoutRemoteControlHandyBinding
import com.example.nv_screen_projection.remotecontrol.AbsRemoteControlView
import com.example.nv_screen_projection.remotecontrol.view.OnSeekbarTrackListener
import com.example.nv_screen_projection.remotecontrol.view.OnTouchEventListener
import com.example.nv_screen_projection.remotecontrol.view.TipViewContainer
import com.example.nv_screen_projection.report.ReportHelper
import com.example.nv_screen_projection.utils.VibrateUtils

class HandyRemoteControlView(context: Context) : AbsRemoteControlView(context) {

    private val binding = LayoutRemoteControlHandyBinding.inflate(LayoutInflater.from(context))

    private val bundle by lazy { Bundle() }

    override fun getView(): View {
        return binding.root
    }

    override fun initView(view: View, params: Bundle) {
        super.initView(view, params)
        val seekbar = binding.volumeSeekbar
        // The tip view is attached to the seekbar and drawn with a dark background and white text.
        val tipViewContainer = TipViewContainer(seekbar.context)
        tipViewContainer.attachTipView(seekbar)
        tipViewContainer.setTipBackground(Color.parseColor("#FF1D2129"))
        tipViewContainer.setTipTextColor(Color.WHITE)
        seekbar.onSeekbarTrackListener = object : OnSeekbarTrackListener {
            override fun onTrackStart(value: Int) {
                tipViewContainer.setTipText(value.toString())
                tipViewContainer.show()
            }

            override fun onValueChange(value: Int, isDragging: Boolean) {
                // Only user drags change the tip text, send volume and vibrate; value changes made
                // in code are ignored here.
                if (isDragging) {
                    tipViewContainer.setTipText(value.toString())
                    updateVol(value)
                    VibrateUtils.spaceVibrate(seekbar.context, 100)
                }
            }

            override fun onTrackEnd(value: Int) {
                tipViewContainer.setTipText(value.toString())
                tipViewContainer.hide()
                // The final volume is sent once, at release, together with the inherited maxVol.
                onViewActionCallback?.onVolumeChange(value, maxVol)
            }
        }
        // The two pads disable each other from touch-down until touch-up, so only one pad takes a
        // gesture at a time.
        binding.layoutMousePad.onTouchEventListener = object : OnTouchEventListener {
            override fun onTouchDown() {
                binding.layoutTouchPad.isEnabled = false
            }

            override fun onTouchUp() {
                binding.layoutTouchPad.isEnabled = true
            }
        }
        binding.layoutTouchPad.onTouchEventListener = object : OnTouchEventListener {
            override fun onTouchDown() {
                binding.layoutMousePad.isEnabled = false
            }

            override fun onTouchUp() {
                binding.layoutMousePad.isEnabled = true
            }
        }
        // The title comes from "remoteControl" and the mouse-pad hint from "mousePadTips", and
        // both fall back to an empty string.
        bundle.putAll(params)
        binding.controlTitle.text = bundle.getCharSequence(
            "remoteControl",
            ""
        )
        binding.layoutMousePad.setTipsText(
            bundle.getCharSequence(
                "mousePadTips",
                ""
            )
        )
    }

    override fun onViewClick(view: View, actionCode: Int?): Boolean {
        // The base class handles the click first, and its result is returned unchanged; reporting
        // only adds a side effect.
        val result = super.onViewClick(view, actionCode)
        reportClick(view)
        return result
    }

    private fun reportClick(view: View) {
        // Only the back, home and menu ids are reported; any other view maps to null, and nothing
        // is sent.
        val reportButton = when (view.id) {
            R.id.remote_key_back -> "back"
            R.id.remote_key_home -> "home"
            R.id.remote_key_menu -> "menu"
            else -> null
        }
        reportButton?.let { ReportHelper.reportRemoteControlClick(it) }
    }

    override fun onReady(data: Bundle) {
        super.onReady(data)
    }

    override fun onVolChange(curVol: Int, maxVol: Int) {
        // The base handler runs first, and then the seekbar is given the new max and current
        // value.
        super.onVolChange(curVol, maxVol)
        binding.volumeSeekbar.setMax(maxVol)
        binding.volumeSeekbar.setValue(curVol)
    }

}
