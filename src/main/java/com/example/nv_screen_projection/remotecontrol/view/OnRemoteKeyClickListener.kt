/*
 * Callback that receives an Int identifying the pressed remote key area.
 */
package com.example.nv_screen_projection.remotecontrol.view

interface OnRemoteKeyClickListener {
    /**
     * 是否按下某一个遥控键
     */
    fun onRemoteKeyClick(actionDownArea: Int)
}
