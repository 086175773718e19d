/*
 * Rotates a value through a caller-supplied function, but only for the right angles 0, 90, 180 or
 * 270. transform treats any other angle as 0 and returns the input unchanged. transformOrNull
 * returns null for an unsupported or null angle, or when rotate throws.
 */
package com.cydatra.nv_base.media_new.utils

internal object ThumbnailOrientation {
    private fun isSupported(degrees: Int?): Boolean =
        degrees == 0 || degrees == 90 || degrees == 180 || degrees == 270

    fun normalize(degrees: Int): Int = if (isSupported(degrees)) degrees else 0

    fun <T> transform(value: T, degrees: Int, rotate: (T, Float) -> T): T {
        val normalized = normalize(degrees)
        return if (normalized == 0) value else rotate(value, normalized.toFloat())
    }

    fun <T> transformOrNull(value: T, degrees: Int?, rotate: (T, Float) -> T): T? {
        if (!isSupported(degrees)) return null
        return try {
            // degrees cannot be null here because isSupported already rejected null.
            if (degrees == 0) value else rotate(value, degrees!!.toFloat())
        } catch (e: Exception) {
            null
        }
    }
}
