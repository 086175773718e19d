/*
 * Logs under the fixed tag NvScr with a bracketed sub-tag; info and warning output is dropped
 * while DEBUG_LOG is false, but logE always logs.
 */
package com.example.nv_screen_projection.utils

import android.util.Log

object LogHelper {
    private var DEBUG_LOG = false

    private const val TAG = "NvScr"
    fun logI(subTag: String, msg: String) {
        if (!DEBUG_LOG) return
        Log.i(TAG, "[$subTag]:$msg")
    }

    fun logW(subTag: String, msg: String) {
        if (!DEBUG_LOG) return
        Log.w(TAG, "[$subTag]:$msg")
    }

    fun logE(subTag: String, msg: String?, exception: Throwable? = null) {
        Log.e(TAG, "[$subTag]:$msg", exception)
    }
}
