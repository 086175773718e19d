/*
 * Applies the same confirm-dialog pattern to the system confirm layout, but sizes the window
 * instead of the content. OK only runs its listener, while Cancel runs its listener or, if none is
 * set, dismisses.
 */
package com.example.nv_screen_projection.common.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.nv_screen_projection.databinding.LayoutSystemConfirmDialogBinding

class ConfirmSystemDialog(context: Context) : Dialog(context) {

    private val binding: LayoutSystemConfirmDialogBinding =
        LayoutSystemConfirmDialogBinding.inflate(LayoutInflater.from(context))
    private var okClickListener: ((dialog: ConfirmSystemDialog) -> Unit)? = null
    private var cancelClickListener: ((dialog: ConfirmSystemDialog) -> Unit)? = null

    init {
        this.setContentView(binding.root)
        binding.dialogOkBtn.setOnClickListener {
            okClickListener?.invoke(this)
        }
        binding.dialogCancelBtn.setOnClickListener {
            if (cancelClickListener != null) {
                cancelClickListener?.invoke(this)
            } else {
                this.dismiss()
            }
        }
        // This runs after setContentView and gives the window full width and a fixed height of
        // 1000 pixels, whatever the screen density.
        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 1000)
        // A null background removes the default dialog frame drawable.
        this.window?.setBackgroundDrawable(null)
    }

    fun setContentMsg(msg: String) {
        binding.dialogContentMsg.text = msg
    }

    /**
     * Unlike ConfirmDialog, this keeps the title's gravity from the layout.
     */
    fun setContentTitle(title: String) {
        binding.dialogContentTitle.apply {
            text = title
            visibility = View.VISIBLE
        }
    }

    /**
     * The cancel button and the lineVer divider become visible only through this call.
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

    fun setOkBtnClickListener(listener: (dialog: ConfirmSystemDialog) -> Unit) {
        this.okClickListener = listener
    }

    fun setCancelBtnClickListener(listener: (dialog: ConfirmSystemDialog) -> Unit) {
        this.cancelClickListener = listener
    }

}
