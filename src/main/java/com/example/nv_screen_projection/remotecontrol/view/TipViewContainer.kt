package com.example.nv_screen_projection.remotecontrol.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.ColorInt
import com.example.nv_screen_projection.databinding.LayoutDefaultTipViewBinding

/**
 * A tip bubble (layout_default_tip_view: the text over a down arrow) shown in a popup above the
 * view it is attached to, centred over the thumb when that view is a CustomSeekbar.
 */
class TipViewContainer(context: Context) {

    private val binding = LayoutDefaultTipViewBinding.inflate(LayoutInflater.from(context))

    private val popupWindow = PopupWindow(
        binding.root,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    private var anchor: View? = null

    fun attachTipView(view: View) {
        anchor = view
    }

    fun setTipBackground(@ColorInt color: Int) {
        binding.tipText.setBackgroundColor(color)
        binding.arrowView.setArrowColor(color)
    }

    fun setTipTextColor(@ColorInt color: Int) {
        binding.tipText.setTextColor(color)
    }

    fun setTipText(text: CharSequence) {
        binding.tipText.text = text
        // The thumb moves with the value, so a showing tip follows it.
        if (popupWindow.isShowing) place(true)
    }

    fun show() {
        if (!popupWindow.isShowing) place(false)
    }

    fun hide() {
        popupWindow.dismiss()
    }

    private fun place(update: Boolean) {
        val anchor = anchor ?: return
        val root = binding.root
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val centerX = (anchor as? CustomSeekbar)?.getThumbAreaRect()?.centerX() ?: (anchor.width / 2f)
        val x = (centerX - root.measuredWidth / 2f).toInt()
        val y = -(anchor.height + root.measuredHeight)
        if (update) {
            popupWindow.update(anchor, x, y, -1, -1)
        } else {
            popupWindow.showAsDropDown(anchor, x, y)
        }
    }
}
