/*
 * Callbacks for pen settings, close and key-mode clicks, a width/height array and app launches by
 * package name.
 */
package com.example.nv_screen_projection.mirrorcontrol

interface OnItemClickListener {

    /**
     * 设置画笔的宽和颜色
     */
    fun onSetMarkingPen(penWidth: Int, penColor: Int)

    /**
     * 点击关闭按钮
     */
    fun onCloseBtnClick()

    /**
     * 按键点击
     */
    fun onKeyModeClick(keyMode: Int)

    /**
     * 接收宽高数组
     */
    fun onReceiveWh(whArray: IntArray)

    /**
     * 点击应用启动按钮
     */
    fun onStartAppClick(pkg: String)
}
