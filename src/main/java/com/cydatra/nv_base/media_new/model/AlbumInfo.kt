/*
 * Album summary whose toMap copies every field into a string-keyed map using the property names as
 * keys.
 */
package com.cydatra.nv_base.media_new.model

data class AlbumInfo(
        val id: String,
        var name: String,
        var count: Int,
        var thumbPath: String,
        val isDefault: Boolean = false //是否是媒体所有可播放资源
){
    fun toMap(): Map<String, Any> {
        return mapOf(
            "id" to id,
            "name" to name,
            "count" to count,
            "thumbPath" to thumbPath,
            "isDefault" to isDefault
        )
    }
}
