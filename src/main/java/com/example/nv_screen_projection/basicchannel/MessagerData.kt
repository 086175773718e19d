/*
 * Pairs a command code with a map of string fields as a channel payload; toMap flattens it into
 * two string entries, code and data, where data holds the map as Gson JSON text.
 */
package com.example.nv_screen_projection.basicchannel

import com.google.gson.Gson

/**
 * "公共基础通道"消息数据类，用于"payload"
 * */
data class MessagerData (
    val code: String,             //编码，用于识别是哪一类命令数据
    val data: Map<String, String> = emptyMap()          //真实数据，经过序列化为JSON字符集的数据
) {
    companion object{
        const val CODE_DEVICE_STATUS = "1"          //"设备状态"
        const val CODE_MEDIA_PROGRESS = "2"         //"播放进度"
        const val CODE_MEDIA_STOP = "3"             //"投屏播放停止"
        const val CODE_STOP_MIRROR_CONTROL = "4"    //"镜像投屏控制断开"
        const val CODE_PROJECTION_STATUS = "5"      //"当前投屏状态"
        const val CODE_DEVICE_SETTING = "6"         //"设备设置变化"
        const val CODE_REPORT = "99"        //"上报状态或者数据"
    }

    /**
     * An empty data map still serialises to {}, so both entries of the result are always strings.
     */
    fun toMap(): Map<String, String> {
        return mapOf(
            "code" to code,
            "data" to Gson().toJson(data)
        )
    }
}
