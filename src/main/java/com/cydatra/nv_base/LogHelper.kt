/*
 * Writes info logs under one fixed tag, prefixed with thread and caller tag, only while logEnable
 * is true.
 */
package com.cydatra.nv_base

import android.util.Log

object LogHelper {
    const val TAG: String = "nv_base"

    var logEnable = false

    fun i(tag: String, message: String){
        if (!logEnable) return
        Log.i(TAG, "[${Thread.currentThread().name}][${tag}]:${message}")
    }
}
