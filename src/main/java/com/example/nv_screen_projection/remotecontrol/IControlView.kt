/*
 * Contract for a remote-control panel: provide its view, wire it, accept an action callback, take
 * start data, and release.
 */
package com.example.nv_screen_projection.remotecontrol

import android.os.Bundle
import android.view.View

interface IControlView {

    fun getView(): View

    /**
     * 初始化
     */
    fun initView(view: View, params: Bundle)

    /**
     * 注册事件回调
     */
    fun setOnViewAction(onViewAction: IOnViewActionCallback)

    /**
     * 初始化前置条件
     */
    fun onReady(data: Bundle)

    /**
     * 销毁
     */
    fun release()
}
