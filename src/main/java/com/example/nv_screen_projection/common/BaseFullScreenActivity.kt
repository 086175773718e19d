/*
 * Two helpers a subclass calls on its own window: fullscreen hides the status and navigation bars
 * with sticky immersive mode, while transparentStatusBar keeps the bars but lays the content out
 * beneath a transparent status bar.
 */
package com.example.nv_screen_projection.common

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * An Activity that can hide the system bars or draw under a transparent status bar.
 */
open class BaseFullScreenActivity : Activity() {

    protected fun fullscreen() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    protected fun transparentStatusBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // This assignment replaces, rather than adds to, the flags fullscreen sets, so when both
        // helpers are called the later call decides how the bars look.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
