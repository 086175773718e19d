/*
 * Keeps one process-wide text table that putPageText fills and getText reads using the TEXT_KEY_*
 * keys. Until matching texts are put, any lookup returns the caller's default. Nothing shown
 * removes entries, so texts stay until they are overwritten.
 */
package com.example.nv_screen_projection.common

/**
 * Holds runtime-supplied page texts, looked up by the TEXT_KEY_* keys below.
 */
object CommonObject {
    /**
     * Each value is the literal map key that whoever calls putPageText must use, so renaming a
     * value breaks the lookup unless the supplier changes too.
     */
    const val TEXT_KEY_MIRROR_PERMISSION_TIPS_MSG = "mirrorPermissionTipsMessage"
    const val TEXT_KEY_MIRROR_PERMISSION_TIPS_BTN = "mirrorPermissionTipsBtn"
    const val TEXT_KEY_MIRROR_PERMISSION_TIPS_TITLE = "mirrorPermissionTipsTitle"
    const val TEXT_KEY_STOP_MIRROR_TIPS_MSG = "stopMirrorTipsMessage"
    const val TEXT_KEY_STOP_MIRROR_TIPS_TITLE = "stopMirrorTipsTitle"
    const val TEXT_KEY_STOP_MIRROR_TIPS_OK_BTN = "stopMirrorTipsOKBtn"
    const val TEXT_KEY_STOP_MIRROR_TIPS_CANCEL_BTN = "stopMirrorTipsCancelBtn"
    const val TEXT_KEY_MIRRORING_TIPS = "mirroringTips"
    const val TEXT_KEY_MIRRORING = "mirroringBtn"
    const val TEXT_KEY_STOP_MIRROR = "stopMirrorBtn"
    const val TEXT_KEY_DOCUMENT_GUIDE_DOUBLE_POINT = "documentGuideDoublePoint"
    const val TEXT_KEY_DOCUMENT_GUIDE_SINGLE_POINT = "documentGuideSinglePoint"
    const val TEXT_KEY_DOCUMENT_TITLE_PPT = "documentTitlePPT"
    const val TEXT_KEY_DOCUMENT_TITLE_XLS = "documentTitleXls"
    const val TEXT_KEY_DOCUMENT_TITLE_DOC = "documentTitleDoc"
    const val TEXT_KEY_DOCUMENT_TITLE_PDF = "documentTitlePDF"
    const val TEXT_KEY_DOCUMENT_PRE_PAGE = "documentPrePage"
    const val TEXT_KEY_DOCUMENT_NEXT_PAGE = "documentNextPage"
    const val TEXT_KEY_DOCUMENT_PPT_PLAY = "documentPPTPlay"
    const val TEXT_KEY_DOCUMENT_PPT_EXIT = "documentPPTExit"

    /**
     * Created on first access and never replaced, so every put adds to the same map.
     */
    private val textMap by lazy { HashMap<String, String>() }

    /**
     * Merges rather than replaces: a key already present takes the new text, and keys not in map
     * keep their old text.
     */
    fun putPageText(map: Map<String, String>){
        textMap.putAll(map)
    }

    /**
     * A missing key gives defValue, which defaults to an empty string, so callers that need
     * visible text should pass their own fallback.
     */
    fun getText(key: String, defValue: String = ""): String{
        return textMap[key] ?: defValue
    }
}
