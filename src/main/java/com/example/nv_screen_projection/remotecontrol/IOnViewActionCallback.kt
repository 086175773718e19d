/*
 * Receives panel events: control actions with their codes, volume and play-state changes, and
 * requests to close the page.
 */
package com.example.nv_screen_projection.remotecontrol

import android.view.View

interface IOnViewActionCallback {

    /**
     * 处理事件
     * @params actionCode 控件操作码
     */
    fun onViewAction(view: View, actionCode: Int): Boolean

    /**
     * 音量变化
     */
    fun onVolumeChange(value: Int, max: Int): Boolean

    /**
     * 状态切换
     */
    fun onPlayOrExitChange(play: Boolean): Boolean

    fun closePage()
}
