/*
 * Listener for volume changes with their maximum, and for play-or-exit switches.
 */
package com.example.nv_screen_projection.remotecontrol

interface OnActionCallback {

    fun onVolumeChange(volume : Int, max: Int)

    fun onPlayOrExitChange(play : Boolean)
}
