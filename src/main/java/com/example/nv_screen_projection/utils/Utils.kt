/*
 * Conversions from density-independent units to pixels, and a lookup of the status bar height, for
 * layout code.
 */
package com.example.nv_screen_projection.utils

import android.content.Context

object Utils {

    fun dp2px(context: Context, dp: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.75 gives
        // 8.25 + 0.5, which truncates to 8.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * The system's status_bar_height, or 0 where the platform names none.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
