/*
 * ReportHelper is a singleton that sends click reports to Flutter over one shared
 * BasicMessageChannel. init stores the channel and release clears it, so reports only go out
 * between those calls. Calls made while no channel is stored are dropped silently by the safe
 * call. The string constants are values for callers to pass as clickType.
 */
package com.example.nv_screen_projection.report

import com.example.nv_screen_projection.basicchannel.MessagerData
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Every report is sent with the same code CODE_REPORT ("99"); only its single map key
 * (remote_control, document, mirror_screen, mirror_control, mirror_control_mark) separates the
 * categories.
 */
object ReportHelper {
    /**
     * Several values repeat ("stop" three times, "back", "home" and "menu" twice each), so the
     * receiver can tell them apart only by the report's map key.
     */
    const val REMOTE_CONTROL_BACK = "back"
    const val REMOTE_CONTROL_HOME = "home"
    const val REMOTE_CONTROL_MENU = "menu"
    const val DOCUMENT_STOP = "stop"
    const val MIRROR_SCREEN_STOP = "stop"
    const val MIRROR_CONTROL_BACK = "back"
    const val MIRROR_CONTROL_HOME = "home"
    const val MIRROR_CONTROL_MENU = "menu"
    const val MIRROR_CONTROL_WHITEBOARD = "whiteboard"
    const val MIRROR_CONTROL_STOP = "stop"
    const val MIRROR_CONTROL_MARK = "mark"

    /**
     * These are plain strings. Nothing here ties them to one report method, so which method sends
     * them is up to each caller.
     */
    const val MIRROR_CONTROL_MARK_STROKE_1 = "stroke_1"
    const val MIRROR_CONTROL_MARK_STROKE_2 = "stroke_2"
    const val MIRROR_CONTROL_MARK_STROKE_3 = "stroke_3"
    const val MIRROR_CONTROL_MARK_COLOR_RED = "color_red"
    const val MIRROR_CONTROL_MARK_COLOR_YELLOW = "color_yellow"
    const val MIRROR_CONTROL_MARK_COLOR_BLUE = "color_blue"
    const val MIRROR_CONTROL_MARK_COLOR_GREEN = "color_green"
    const val MIRROR_CONTROL_MARK_COLOR_BLACK = "color_black"
    const val MIRROR_CONTROL_MARK_COLOR_WHITE = "color_white"
    const val MIRROR_CONTROL_MARK_COLOR_GRAY = "color_grey"
    const val MIRROR_CONTROL_MARK_COLOR_PURPLE = "color_purple"
    const val MIRROR_CONTROL_MARK_CLEAR = "clear"
    const val MIRROR_CONTROL_MARK_EXIT = "exit"


    /**
     * Passing null to init has the same effect as release.
     */
    private var basicMessageChannel: BasicMessageChannel<MessagerData>? = null

    fun init(channel: BasicMessageChannel<MessagerData>?) {
        this.basicMessageChannel = channel
    }

    fun release() {
        this.basicMessageChannel = null
    }

    fun reportRemoteControlClick(clickType: String) {
        // For example, reportRemoteControlClick(REMOTE_CONTROL_BACK) sends the one-entry map
        // {"remote_control": "back"}. When no channel is stored, the ?. skips building the
        // MessagerData as well as sending it.
        this.basicMessageChannel?.send(MessagerData(MessagerData.CODE_REPORT, mapOf("remote_control" to clickType)))
    }

    fun reportDocumentClick(clickType: String) {
        this.basicMessageChannel?.send(MessagerData(MessagerData.CODE_REPORT, mapOf("document" to clickType)))
    }

    fun reportMirrorScreenClick(clickType: String) {
        this.basicMessageChannel?.send(MessagerData(MessagerData.CODE_REPORT, mapOf("mirror_screen" to clickType)))
    }

    fun reportMirrorControlClick(clickType: String) {
        this.basicMessageChannel?.send(MessagerData(MessagerData.CODE_REPORT, mapOf("mirror_control" to clickType)))
    }

    fun reportMirrorControlMarkClick(clickType: String) {
        this.basicMessageChannel?.send(MessagerData(MessagerData.CODE_REPORT, mapOf("mirror_control_mark" to clickType)))
    }
}
