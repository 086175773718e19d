/*
 * Wraps a dialog with no title bar around an inflated confirm layout that has OK and Cancel
 * buttons. Callers set texts and one listener per button, before or after showing. The OK button
 * does nothing until a listener is set, while Cancel dismisses by default.
 */
package com.example.nv_screen_projection.common.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.example.nv_screen_projection.databinding.LayoutConfirmDialogBinding

class ConfirmDialog(context: Context) : Dialog(context) {

    private val binding: LayoutConfirmDialogBinding =
        LayoutConfirmDialogBinding.inflate(LayoutInflater.from(context))
    /**
     * Each setter replaces the previous lambda, and the dialog passes itself in so the listener
     * can dismiss it.
     */
    private var okClickListener: ((dialog: ConfirmDialog) -> Unit)? = null
    private var cancelClickListener: ((dialog: ConfirmDialog) -> Unit)? = null

    init {
        // This has to come before setContentView, because Android rejects window feature requests
        // once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(
            binding.root,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        binding.dialogOkBtn.setOnClickListener {
            okClickListener?.invoke(this)
        }
        binding.dialogCancelBtn.setOnClickListener {
            // A custom cancel listener takes over fully, so it must call dismiss itself if the
            // dialog should close.
            if (cancelClickListener != null) {
                cancelClickListener?.invoke(this)
            } else {
                this.dismiss()
            }
        }
        // A transparent window background drops the default dialog frame, so only the layout's own
        // drawing shows.
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    fun setContentMsg(msg: String) {
        binding.dialogContentMsg.text = msg
    }

    fun setContentTitle(title: String) {
        binding.dialogContentTitle.apply {
            text = title
            gravity = Gravity.CENTER
            visibility = View.VISIBLE
        }
    }

    /**
     * The cancel button and the lineVer divider are made visible only here, so their visibility
     * depends on whether cancel text is ever set.
     */
    fun setCancelBtnText(text: String) {
        binding.dialogCancelBtn.apply {
            this.text = text
            this.visibility = View.VISIBLE
        }
        binding.lineVer.visibility = View.VISIBLE
    }

    fun setOkBtnText(text: String) {
        binding.dialogOkBtn.text = text
    }

    fun setOkBtnClickListener(listener: (dialog: ConfirmDialog) -> Unit) {
        this.okClickListener = listener
    }

    fun setCancelBtnClickListener(listener: (dialog: ConfirmDialog) -> Unit) {
        this.cancelClickListener = listener
    }

}
