/*
 * Bridges a Flutter method channel to the media query and thumbnail helpers. Each call is
 * dispatched by method name and its arguments are read with fallback defaults. The blocking helper
 * work runs on the IO dispatcher, and the reply is posted back on the main dispatcher.
 * onAttachedToEngine stores the context that every call needs, and onDetachedFromEngine clears it
 * again.
 */
package com.cydatra.nv_base.media_new

import android.content.Context
import com.cydatra.nv_base.CommonScope
import com.cydatra.nv_base.media_new.model.NvMediaType
import com.cydatra.nv_base.media_new.utils.NvMediaQueryHelper
import com.cydatra.nv_base.media_new.utils.NvMediaThumbnailHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NvMediaPlugin : MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    /**
     * Null before onAttachedToEngine and after onDetachedFromEngine; onMethodCall checks it before
     * any dispatch.
     */
    private var context: Context? = null
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Read once when the call arrives. The launched work keeps this context, so it still
        // finishes and answers if the plugin is detached meanwhile.
        val context = this.context
        // Calls that arrive while unattached are answered at once with error code "-1", and no
        // coroutine is started.
        if (context == null) {
            result.error("-1", "context is null", null)
            return
        }
        when (call.method) {
            // 获取视频或图片的缩略图文件路径
            "getMediaThumbPathById" -> {
                // Launched without a dispatcher, so the arguments are read on the main scope's
                // thread and only the thumbnail work moves to IO. The inner hop to Main delivers
                // the result on the platform thread, which Flutter's MethodChannel.Result expects.
                CommonScope.mainScope.launch() {
                    // With no arguments this requests id "0" as a 256x256 jpg at quality 100,
                    // treated as an image unless isVideo is true.
                    val id = call.argument<String>("id") ?: "0"
                    val width = call.argument<Int>("width") ?: 256
                    val height = call.argument<Int>("height") ?: 256
                    val format = call.argument<String>("format") ?: "jpg"
                    val quality = call.argument<Int>("quality") ?: 100
                    val isVideo = call.argument<Boolean>("isVideo") ?: false
                    withContext(Dispatchers.IO) {
                        val thumbPath = NvMediaThumbnailHelper.getMediaThumbnail(
                            context,
                            id,
                            isVideo,
                            width,
                            height,
                            format,
                            quality
                        )
                        withContext(Dispatchers.Main) {
                            result.success(thumbPath)
                        }
                    }

                }
            }
            // 根据相册ID查询指定的媒体文件
            "queryMedias" -> {
                // Unlike the thumbnail branch, the whole coroutine including argument reading runs
                // on IO; only the reply switches to Main.
                CommonScope.mainScope.launch(Dispatchers.IO) {
                    val type = call.argument<Int>("type") ?: NvMediaType.image
                    val albumId = call.argument<String>("albumId") ?: "-1"
                    // Missing paging arguments become page 1 and pageSize 50, passed to the helper
                    // unchanged.
                    val page: Int =
                        call.argument<Int>("page") ?: 1
                    val pageSize =
                        call.argument<Int>("pageSize") ?: 50
                    val addTimeDesc = call.argument<Boolean>("addTimeDesc") ?: true
                    // Each returned item is turned into a map by toMap, so the channel codec
                    // receives plain lists of maps.
                    val files =
                        NvMediaQueryHelper.queryMedias(
                            context,
                            type,
                            addTimeDesc,
                            albumId,
                            page,
                            pageSize
                        ).map { it.toMap() }
                    withContext(Dispatchers.Main) {
                        result.success(files)
                    }
                }
            }
            // 获取所有相册专辑
            "queryAllAlbums" -> {
                CommonScope.mainScope.launch(Dispatchers.IO) {
                    val type = call.argument<Int>("type") ?: NvMediaType.image
                    // The album listing takes only the media type, which defaults to
                    // NvMediaType.image.
                    val files = NvMediaQueryHelper.queryAllAlbum(context, type).map { it.toMap() }
                    withContext(Dispatchers.Main) {
                        result.success(files)
                    }
                }
            }
            // 查询所有的媒体文件
            "queryAllMedias" -> {
                CommonScope.mainScope.launch(Dispatchers.IO) {
                    val type = call.argument<Int>("type") ?: NvMediaType.image
                    val albumId = call.argument<String>("albumId") ?: "-1"
                    val addTimeDesc = call.argument<Boolean>("addTimeDesc") ?: true
                    // Takes the same filters as queryMedias but no page or pageSize, so the helper
                    // receives no paging limit.
                    val files =
                        NvMediaQueryHelper.queryAllMedias(context, type, addTimeDesc, albumId)
                            .map { it.toMap() }
                    withContext(Dispatchers.Main) {
                        result.success(files)
                    }
                }
            }
        }
    }

    /**
     * Must run before any call is handled, or every method gets the "context is null" error.
     */
    fun onAttachedToEngine(
        context: Context,
        channel: MethodChannel,
    ) {
        this.context = context
        this.channel = channel
    }

    /**
     * New calls then fail the null-context check.
     */
    fun onDetachedFromEngine() {
        channel = null
        context = null
    }
}
