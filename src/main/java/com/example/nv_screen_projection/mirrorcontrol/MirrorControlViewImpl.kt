/*
 * Attaches a SafeClickListener with its default one-second interval, dropping repeat clicks on the
 * view.
 */
package com.example.nv_screen_projection.mirrorcontrol

import android.view.View

/**
 * 直接给指定view设置安全点击事件
 * View.setOnClickListener(SafeClickListener { })
 */
inline fun View.setOnSafeClickListener(crossinline onSafeClick: (View) -> Unit) {
    setOnClickListener(SafeClickListener { onSafeClick(it) })
}
