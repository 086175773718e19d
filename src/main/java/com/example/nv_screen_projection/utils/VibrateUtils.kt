/*
 * Vibrates the device through a cached Vibrator service, using a one-shot VibrationEffect on
 * Android O and later and a plain duration call before it; spaceVibrate throttles by remembering
 * when it last fired.
 */
package com.example.nv_screen_projection.utils

import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object VibrateUtils {
    private var vibrator: Vibrator? = null

    fun init(context: Context?) {
        // Only the first non-null context fills the cache; a null context leaves it empty, so a
        // later call can still fill it.
        if (vibrator == null) {
            vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        }
    }

    fun vibrate(context: Context?, milliseconds: Long = 100, effect: Int = VibrationEffect.DEFAULT_AMPLITUDE) {
        init(context)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val vibrationEffect = VibrationEffect.createOneShot(milliseconds, effect)
                vibrator?.vibrate(vibrationEffect, null as AudioAttributes?)
            } else {
                vibrator?.vibrate(milliseconds)
            }
        } catch (e: IllegalArgumentException) {
            LogHelper.logE("AbsControlView", "Failed to create VibrationEffect", e)
        }
    }

    private var lastVibrateTime = 0L
    /**
     * Example: with spaceMillis 300, a call 200 ms after the last pulse does nothing, while one
     * 301 ms after fires a 50 ms pulse at amplitude 2.
     */
    fun spaceVibrate(context: Context?,spaceMillis: Int) {
        if (System.currentTimeMillis() - lastVibrateTime > spaceMillis) {
            vibrate(context, 50, 2)
            lastVibrateTime = System.currentTimeMillis()
        }
    }
}
