/*
 * Receives drag start, each value change with its drag state, and drag end.
 */
package com.example.nv_screen_projection.remotecontrol.view

interface OnSeekbarTrackListener {
    fun onTrackStart(value: Int)
    fun onValueChange(value: Int, isDragging: Boolean)
    fun onTrackEnd(value: Int)
}
