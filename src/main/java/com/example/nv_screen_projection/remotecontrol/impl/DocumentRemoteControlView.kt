/*
 * Builds a document remote control from launch params and changes the layout by document type. The
 * "mimeType" value picks the title, the touch-pad behaviour and whether the mouse pad is shown.
 * The header shows the type and the "titleText" value, and it reports play (true) or exit (false)
 * through onViewActionCallback. Volume changes are ignored.
 */
package com.example.nv_screen_projection.remotecontrol.impl

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.example.nv_screen_projection.common.CommonObject
import com.example.nv_screen_projection.databinding.LayoutRemoteControlDocumentBinding
import com.example.nv_screen_projection.remotecontrol.AbsRemoteControlView

class DocumentRemoteControlView(context: Context) : AbsRemoteControlView(context) {

    private val bundle by lazy { Bundle() }
    private val binding = LayoutRemoteControlDocumentBinding.inflate(LayoutInflater.from(context))

    private var docType: CharSequence = ""

    override fun getView(): View {
        return binding.root
    }

    override fun initView(view: View, params: Bundle) {
        super.initView(view, params)
        binding.remoteKeyPageUp1.text =
            CommonObject.getText("documentPrePage", "Pre page")
        binding.remoteKeyPageDown6.text =
            CommonObject.getText("documentNextPage", "Next page")
        // The params are copied into a private lazy Bundle, and every later lookup reads from that
        // copy; a missing "mimeType" gives an empty type.
        bundle.putAll(params)
        docType = bundle.getCharSequence("mimeType", "")
        // Types not listed here, including the empty default, leave the title and pad layout as
        // the layout file set them.
        when (docType) {
            "doc", "docx" -> {
                binding.controlTitle.text =
                    CommonObject.getText("documentTitleDoc", "Word")
            }
            "ppt", "pptx" -> {
                binding.controlTitle.text =
                    CommonObject.getText("documentTitlePPT", "PPT")
                // For "ppt" and "pptx", two-finger operation on the touch pad is turned off.
                binding.layoutTouchPad.closeDoubleFingerOperation()
            }
            "xlsx", "xls" -> {
                binding.controlTitle.text =
                    CommonObject.getText("documentTitleXls", "Xlsx")
                // Spreadsheets hide the mouse pad and give the touch pad 100% of its constraint
                // height, and updateVerticalLayout then re-lays out the touch pad for that height.
                binding.layoutMousePad.isVisible = false
                (binding.layoutTouchPad.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentHeight =
                    1f
                binding.layoutTouchPad.updateVerticalLayout()
            }
            "pdf" -> {
                binding.controlTitle.text =
                    CommonObject.getText("documentTitlePDF", "PDF")
            }
        }

        // The touch pad intercepts clicks for every type except those containing "ppt", which
        // means both "ppt" and "pptx".
        binding.layoutTouchPad.isInterceptClick = !docType.contains("ppt")
        binding.layoutHeader.setDocTypeAndDocNameAndButton(
            docType,
            bundle.getCharSequence(
                "titleText",
                ""
            )
        )
        binding.layoutHeader.onExitClickListener = {
            onViewActionCallback?.onPlayOrExitChange(false)
        }
        binding.layoutHeader.onPlayClickListener = {
            onViewActionCallback?.onPlayOrExitChange(true)
        }
    }


    override fun onReady(data: Bundle) {
        super.onReady(data)
    }

    override fun onVolChange(curVol: Int, maxVol: Int) {

    }
}
