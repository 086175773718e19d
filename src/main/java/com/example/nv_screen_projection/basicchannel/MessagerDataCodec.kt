package com.example.nv_screen_projection.basicchannel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import org.json.JSONException
import java.nio.ByteBuffer

class MessagerDataCodec : MessageCodec<MessagerData> {
    companion object {
        val INSTANCE = MessagerDataCodec()
    }

    private val gson by lazy { Gson() }

    /**
     * A null message produces a null buffer rather than an encoded empty map.
     */
    override fun encodeMessage(message: MessagerData?): ByteBuffer? {
        if (message == null) return null
        return StandardMessageCodec.INSTANCE.encodeMessage(message.toMap())
    }

    /**
     * A null buffer decodes to null. Otherwise code is taken as it is and data, the JSON string
     * that toMap made, is parsed by Gson.
     */
    override fun decodeMessage(message: ByteBuffer?): MessagerData? {
        if (message == null) return null
        return try {
            val rawData = StandardMessageCodec.INSTANCE.decodeMessage(message) as Map<*, *>
            val dataType = object : TypeToken<Map<String, String>>() {}.type
            MessagerData(rawData["code"] as String, gson.fromJson(rawData["data"] as String, dataType))
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }
}
