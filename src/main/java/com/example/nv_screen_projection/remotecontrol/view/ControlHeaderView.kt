/*
 * Shows a document header with a file-type icon, the document name and a Play/Exit pair inflated
 * into this ConstraintLayout. The two buttons act as a toggle: tapping one hides it, shows the
 * other and then fires the matching callback. setDocTypeAndDocNameAndButton fills in the name and
 * picks the icon from an extension string. It reveals Play only for presentation types.
 */
package com.example.nv_screen_projection.remotecontrol.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.example.nv_screen_projection.R
import com.example.nv_screen_projection.common.CommonObject

class ControlHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private lateinit var docType: ImageView
    private lateinit var docName: TextView
    private lateinit var play: LinearLayout
    private lateinit var exit: LinearLayout
    private lateinit var playText: TextView
    private lateinit var exitText: TextView

    /**
     * Invoked after Play has been hidden and Exit shown; when null, a tap only toggles the
     * buttons.
     */
    var onPlayClickListener: (() -> Unit)? = null

    var onExitClickListener: (() -> Unit)? = null


    init {
        // Must run before initView, because initView looks up the children this inflation adds.
        inflate(context, R.layout.layout_document_header, this)
        initView()
    }


    private fun initView() {
        docType = findViewById(R.id.docType)
        docName = findViewById(R.id.docName)
        play = findViewById(R.id.play)
        exit = findViewById(R.id.exit)
        playText = findViewById(R.id.play_text)
        exitText = findViewById(R.id.exit_text)

        // Labels are fetched by key through CommonObject.getText, which is also given an English
        // default.
        playText.text = CommonObject.getText("documentPPTPlay", "Play")
        exitText.text = CommonObject.getText("documentPPTExit", "EXIT")

        // The name view is marked selected so that a marquee-style name, if the layout sets one
        // up, can scroll.
        docName.isSelected = true

        play.setOnClickListener {
            play.visibility = View.GONE
            exit.visibility = View.VISIBLE
            onPlayClickListener?.invoke()
        }

        exit.setOnClickListener {
            play.visibility = View.VISIBLE
            exit.visibility = View.GONE
            onExitClickListener?.invoke()
        }
    }

    /**
     * type is matched by equality against lowercase extension strings. Any other value, including
     * uppercase ones, leaves the previous icon unchanged. Play is only ever made visible here,
     * never hidden.
     */
    fun setDocTypeAndDocNameAndButton(type: CharSequence, text: CharSequence) {
        this.docName.text = text
        when (type) {
            "xls" -> this.docType.setImageResource(R.drawable.nv_doc_xlsx)
            "xlsx" -> this.docType.setImageResource(R.drawable.nv_doc_xlsx)
            "doc" -> this.docType.setImageResource(R.drawable.nv_doc_word)
            "docx" -> this.docType.setImageResource(R.drawable.nv_doc_word)
            "ppt" -> {
                this.docType.setImageResource(R.drawable.nv_doc_ppt)
                this.play.visibility = View.VISIBLE
            }
            "pptx" -> {
                this.docType.setImageResource(R.drawable.nv_doc_ppt)
                this.play.visibility = View.VISIBLE
            }
            "pdf" -> this.docType.setImageResource(R.drawable.nv_doc_pdf)
        }
    }
}
