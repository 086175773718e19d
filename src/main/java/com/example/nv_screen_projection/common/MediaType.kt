/*
 * Integer codes for four media kinds, video 1, audio 2, image 3 and document 4.
 */
package com.example.nv_screen_projection.common

interface MediaType {
    companion object{
        /**
         * 视频
         * */
        const val TYPE_VIDEO = 1

        /**
         * 音频
         * */
        const val TYPE_AUDIO = 2

        /**
         * 图片
         * */
        const val TYPE_IMAGE = 3

        /**
         * 文档
         * */
        const val TYPE_DOCUMENT = 4
    }
}
