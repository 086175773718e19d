package com.example.nv_screen_projection.basicchannel

import com.google.gson.Gson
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
     * A null buffer decodes to null. Otherwise the decoded value is turned back into JSON and
     * parsed by Gson, so its keys must match the fields code and data.
     */
    override fun decodeMessage(message: ByteBuffer?): MessagerData? {
        if (message == null) return null
        return try {
            val rawData = StandardMessageCodec.INSTANCE.decodeMessage(message)
            gson.fromJson(gson.toJson(rawData), MessagerData::class.java)
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }
}
