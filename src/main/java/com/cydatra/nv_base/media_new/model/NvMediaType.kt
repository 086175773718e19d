/*
 * Integer codes for media kinds, each a distinct power of two.
 */
package com.cydatra.nv_base.media_new.model

object NvMediaType {
    const val image = 1
    const val gif = 2
    const val video = 4
}
