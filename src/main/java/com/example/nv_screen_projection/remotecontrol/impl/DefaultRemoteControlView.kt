/*
 * Shows a two-page remote control whose mouse and key buttons switch a ViewFlipper between pages.
 * setDisplay records the mode and flips the page, and setActivatedStatus highlights the matching
 * button. initView and onReady both reset the view to key mode. Volume updates from the base class
 * are drawn on a progress bar.
 */
package com.example.nv_screen_projection.remotecontrol.impl

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.example.nv_screen_projection.databinding.LayoutRemoteControlDefaultBinding
import com.example.nv_screen_projection.remotecontrol.AbsRemoteControlView

class DefaultRemoteControlView(context: Context) : AbsRemoteControlView(context) {

    private val binding = LayoutRemoteControlDefaultBinding.inflate(LayoutInflater.from(context))

    private var remoteTouchMode = MODE_KEY

    override fun getView(): View {
        return binding.root
    }

    override fun initView(view: View, params: Bundle) {
        super.initView(view, params)
        binding.btnMouseMode.setOnClickListener {
            setDisplay(MODE_MOUSE)
        }
        binding.btnKeyMode.setOnClickListener {
            setDisplay(MODE_KEY)
        }
        setDisplay(MODE_KEY)
    }

    // Mode 1 (mouse) shows the first flipper page, any other mode the second
    private fun setDisplay(mode: Int) {
        remoteTouchMode = mode
        // Mouse mode maps to page 0 and every other mode maps to page 1, the same order as the
        // button list in setActivatedStatus.
        val displayIndex = if (mode == MODE_MOUSE) 0 else 1
        // If the page is already shown, this returns before the buttons are touched, so their
        // activated state is rewritten only when the page changes.
        if (binding.viewFlipper.displayedChild == displayIndex) {
            return
        }
        binding.viewFlipper.displayedChild = displayIndex
        setActivatedStatus(displayIndex)
    }

    private fun setActivatedStatus(position: Int) {
        // The position is the list index, so position 1 activates the key button and deactivates
        // the mouse button.
        arrayListOf(binding.btnMouseMode, binding.btnKeyMode).forEachIndexed { index, view ->
            view?.isActivated = index == position
        }
    }

    override fun onReady(data: Bundle) {
        super.onReady(data)
        setDisplay(MODE_KEY)
    }

    override fun onVolChange(curVol: Int, maxVol: Int) {
        // Max is set before progress because ProgressBar clamps progress to the current max; with
        // an old max of 10 and curVol 15, setting progress first would store 10.
        binding.progressbarVol.max = maxVol
        binding.progressbarVol.progress = curVol
    }

}
