/*
 * Builds thumbnail cache file names from media id, kind, quality and optional size; the fallback
 * name is the same key with a prefix.
 */
package com.cydatra.nv_base.media_new.utils

internal object ThumbnailCacheKey {
    fun fileName(id: String, isVideo: Boolean, width: Int?, height: Int?, quality: Int): String {
        val kind = if (isVideo) "video" else "image"
        // Size is added only when both are set: image id "7", quality 80, 200x100 gives
        // v2_image_7_80_200_100.thumb.
        val size = if (width == null || height == null) "" else "_${width}_$height"
        return "v2_${kind}_${id}_$quality$size.thumb"
    }

    fun fallbackFileName(id: String, isVideo: Boolean, width: Int?, height: Int?, quality: Int): String =
        "fallback_${fileName(id, isVideo, width, height, quality)}"
}
