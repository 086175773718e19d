/*
 * Forwards a click only when defaultInterval milliseconds, 1000 by default, have passed since the
 * last forwarded click.
 */
package com.example.nv_screen_projection.mirrorcontrol

import android.os.SystemClock
import android.view.View

/**
 * 安全点击事件，记录最近一次点击时间
 */
class SafeClickListener(
    private val defaultInterval: Long = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        // elapsedRealtime is monotonic, so wall-clock changes cannot block clicks.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) return
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
