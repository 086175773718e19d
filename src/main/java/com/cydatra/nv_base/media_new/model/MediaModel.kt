/*
 * Immutable record of one media item; toMap turns it into a string-keyed map for callers that need
 * plain key-value data.
 */
package com.cydatra.nv_base.media_new.model

data class MediaModel(

        val id: String,

        val path: String,
        val name: String,
        val size: Long,
        val duration: Long,
        val width: Int,
        val height: Int,
        val mimeType: String,
        val type: Int,
        val addTime: Long
){
    /**
     * Keys match property names one to one, and values keep their types, so size, duration and
     * addTime stay Long.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "id" to id,
            "path" to path,
            "name" to name,
            "size" to size,
            "duration" to duration,
            "width" to width,
            "height" to height,
            "mimeType" to mimeType,
            "type" to type,
            "addTime" to addTime,
        )
    }
}
