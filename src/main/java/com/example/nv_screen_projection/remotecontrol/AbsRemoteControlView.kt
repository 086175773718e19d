/*
 * Base for remote-control panels. It tags each control listed in keyCodeMap with its action code,
 * routes clicks through onViewClick to the IOnViewActionCallback, and keeps the volume between 0
 * and maxVol. initView wires the layout, setOnViewAction supplies the callback, onReady supplies
 * the volume values, and release ends the session. Subclasses show the volume by overriding
 * onVolChange, and they can extend onViewClick.
 */
package com.example.nv_screen_projection.remotecontrol

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.example.nv_screen_projection.R
import com.example.nv_screen_projection.utils.Utils
import com.example.nv_screen_projection.utils.VibrateUtils
import com.torsavel.mobile.common.RemoteValues

abstract class AbsRemoteControlView(protected var context: Context) : IControlView, View.OnClickListener {

    companion object {

        // 鼠标
        const val MODE_MOUSE = 1

        // 遥控
        const val MODE_KEY = 2

        // 触控
        const val MODE_TOUCH = 3
    }

    /**
     * Maps view id to action code. onViewClick treats REMOTE_VALUE_VOL_UP and REMOTE_VALUE_VOL_DOWN
     * (15 and 16) as volume up and down. Sized for the 15 entries added in init.
     */
    protected val keyCodeMap : MutableMap<Int, Int> by lazy {
        HashMap(15)
    }

    private var isReady = false

    /**
     * Current volume, which onViewClick keeps within 0..maxVol.
     */
    private var curVol = 0

    var maxVol = 0
        protected set

    var onViewActionCallback: IOnViewActionCallback? = null
        protected set

    /**
     * keyCodeMap is lazy, so this first access creates it; its entries must exist before initView
     * reads them. The delete key maps to Android's KEYCODE_DEL rather than to a RemoteValues code.
     */
    init {
        keyCodeMap[R.id.remote_key_home] = RemoteValues.REMOTE_VALUE_KEY_HOME
        keyCodeMap[R.id.remote_key_menu] = RemoteValues.REMOTE_VALUE_KEY_MENU
        keyCodeMap[R.id.remote_key_back] = RemoteValues.REMOTE_VALUE_KEY_BACK
        keyCodeMap[R.id.remote_key_clear] = RemoteValues.REMOTE_VALUE_KEY_CLEAR
        keyCodeMap[R.id.remote_key_dpad_left] = RemoteValues.REMOTE_KEYCODE_DPAD_LEFT
        keyCodeMap[R.id.remote_key_dpad_right] = RemoteValues.REMOTE_KEYCODE_DPAD_RIGHT
        keyCodeMap[R.id.remote_key_dpad_up] = RemoteValues.REMOTE_KEYCODE_DPAD_UP
        keyCodeMap[R.id.remote_key_dpad_down] = RemoteValues.REMOTE_KEYCODE_DPAD_DOWN
        keyCodeMap[R.id.remote_key_dpad_ok] = RemoteValues.REMOTE_KEYCODE_DPAD_CENTER
        keyCodeMap[R.id.remote_key_vol_up] = RemoteValues.REMOTE_VALUE_VOL_UP
        keyCodeMap[R.id.remote_key_vol_down] = RemoteValues.REMOTE_VALUE_VOL_DOWN
        keyCodeMap[R.id.remote_key_page_up1] = RemoteValues.REMOTE_VALUE_PAGE_UP
        keyCodeMap[R.id.remote_key_page_down_6] = RemoteValues.REMOTE_VALUE_PAGE_DOWN
        keyCodeMap[R.id.remote_key_del_1] = KeyEvent.KEYCODE_DEL
        keyCodeMap[R.id.remote_key_enter_1] = RemoteValues.REMOTE_VALUE_ENTER
    }

    fun getStatusBarHeight(): Int = Utils.getStatusBarHeight(context)

    override fun initView(view: View, params: Bundle) {
        //注册遥控事件
        keyCodeMap.forEach {
            // Ids missing from this layout are skipped, so a layout may hold any subset of the
            // mapped controls; the tag set here is what onClick reads back.
            val child = view.findViewById<View?>(it.key)
            if (child != null) {
                child.setTag(R.id.view_action_code_id, it.value)
                child.setOnClickListener(this@AbsRemoteControlView)
            }
        }
        //设置状态栏高度
        view.findViewById<View?>(R.id.status_space)?.let {
            // Sizes the status_space placeholder to the status bar height, but only when it has
            // layout params.
            val lp = it.layoutParams
            lp?.let {
                lp.height = getStatusBarHeight()
            }
        }

        view.findViewById<View?>(R.id.btn_close)?.let { btnClose ->

            btnClose.setOnClickListener {
                onViewActionCallback?.closePage()
            }
        }
    }

    override fun setOnViewAction(onViewAction: IOnViewActionCallback) {
        onViewActionCallback = onViewAction
    }

    /**
     * 初始化前置条件
     */

    override fun onReady(data: Bundle) {
        isReady =true
        maxVol = data.getInt("max_vol_value", 0)
        curVol = data.getInt("cur_vol_value", 0)
        // A zero or absent max_vol_value counts as bad data: a toast is shown and the page closes.
        // Otherwise onVolChange receives the starting volume.
        if (maxVol == 0) {
            Toast.makeText(context, com.torsavel.mobile.R.string.data_abnormal, Toast.LENGTH_SHORT).show()
            onViewActionCallback?.closePage()
        } else {
            onVolChange(curVol, maxVol)
        }
    }

    /**
     * Overrides should call super, because updateVol and onReady store the new volume only through
     * this method.
     */
    open fun onVolChange(vol: Int, maxVol: Int) {
        curVol = vol
    }

    /**
     * Applies a volume that comes from outside, keeping the current maxVol.
     */
    fun updateVol(vol :Int){
        onVolChange(vol, maxVol)
    }

    override fun onClick(v: View?) {
        v?.let {
            // A view without a tag gives an empty string, so code is null and onViewClick returns
            // false without vibrating.
            val code = (it.getTag(R.id.view_action_code_id)?: "")?.toString()?.toIntOrNull()
            onViewClick(it, code)
        }
    }

    protected open fun onViewClick(view: View, actionCode: Int?): Boolean {
        if (actionCode == null) {
            return false
        }
        VibrateUtils.vibrate(context)
        // Example with maxVol 10: at 10, volume up stays at 10 and onVolChange isn't called; at 0,
        // volume down stays at 0. The callback still receives the action code in every case.
        if (actionCode == RemoteValues.REMOTE_VALUE_VOL_UP) {
            val volValue = 1.plus(curVol).coerceAtMost(maxVol)
            if (curVol != volValue) {
                curVol = volValue
                onVolChange(curVol, maxVol)
            }
        } else if (actionCode == RemoteValues.REMOTE_VALUE_VOL_DOWN) {
            val volValue = 0.coerceAtLeast(curVol.minus(1))
            if (curVol != volValue) {
                curVol = volValue
                onVolChange(curVol, maxVol)
            }
        }
        // Returns the callback's result, or false when no callback is set.
        return onViewActionCallback?.onViewAction(view, actionCode) ?: false
    }

    /**
     * Only clears the ready flag; the click listeners and the callback stay attached.
     */
    override fun release() {
        isReady = false
    }

}
