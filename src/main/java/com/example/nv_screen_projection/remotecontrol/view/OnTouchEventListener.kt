/*
 * Callback pair that signals when a touch goes down and when it lifts.
 */
package com.example.nv_screen_projection.remotecontrol.view

interface OnTouchEventListener {

    fun onTouchDown()
    fun onTouchUp()
}
