/*
 * Bridges Flutter method calls for projecting video, audio, images and documents to the
 * TFFMobileApi singleton, and routes the SDK's later message codes back to the Flutter results
 * still waiting on them. Each public method checks its arguments and the SDK's mirrorStatus, and
 * answers a failure at once when they don't fit. Otherwise it stores its Result under a
 * method-name key with waitResponseResult and calls the SDK. When the SDK posts a message,
 * resultHandle picks a branch by code and answers the stored results through responseResult under
 * the same keys. It also updates the projection status, pushes progress and stop events over the
 * message channel, and wakes threads waiting on PlayLockObject or StopLockObject. When startMedia
 * gets an id instead of a path, it first looks the file up in MediaStore on the IO dispatcher.
 */
package com.example.nv_screen_projection.handler

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.os.Message
import android.provider.MediaStore

import com.example.nv_screen_projection.basicchannel.MessagerData
import com.example.nv_screen_projection.common.MediaType
import com.example.nv_screen_projection.common.ResultStatus
import com.example.nv_screen_projection.common.ResultStatus.MediaProjection
import com.example.nv_screen_projection.common.ResultStatus.ProjectionStatus
import com.example.nv_screen_projection.utils.LogHelper
import com.torsavel.mobile.common.PlayLockObject
import com.torsavel.mobile.common.StopLockObject
import com.torsavel.mobile.common.What
import com.torsavel.mobile.sdk.TFFMobileApi

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel.Result

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both constructor arguments may be null; with a null channel, the progress and stop pushes are
 * skipped by the safe calls on basicMessageChannel.
 */
class MediaRequestHandler(
    activity: Activity?,
    basicMessageChannel: BasicMessageChannel<MessagerData>?
) : CommonRequestHandler(activity, basicMessageChannel) {

    /**
     * Null when activity is null; getMediaPath's query then does not run, so a path lookup by id
     * yields null and startMedia answers PUSH_FAIL.
     */
    private val context: Context? by lazy {
        activity?.applicationContext
    }
    /**
     * Coroutines launched here resume on the main thread, so startMediaImpl and result.success run
     * there after the IO lookup in getMediaPath.
     */
    private val mainScope by lazy {
        CoroutineScope(Dispatchers.Main)
    }

    /**
     * Each code listed here has its own branch in resultHandle; any other code falls to its else
     * branch, which returns false.
     */
    override fun checkWhat(what: Int): Boolean {
        return what == What.DOCUMENT_PLAY_READY ||
                what == What.START_MOVIE ||
                what == What.STOP_MOVIE ||
                what == What.VIDEONAME_TOO_LONG ||
                what == What.DOCUMENT_PLAY_NO_WPS ||
                what == What.DOCUMENT_PLAY_CREATE_ERROR ||
                what == What.DOCUMENT_PLAY_NO_MEMORY ||
                what == What.DOCUMENT_PLAY_RECEIVER_PARSER_DOC_ERR ||
                what == What.REFUSE_PLAY_BY_LOCK_MODE ||
                what == What.REFUSE_PLAY_BY_MASTER_PAPA_MODE ||
                what == What.REFUSE_PLAY_BY_SOME_REASON ||
                what == What.PAUSE_MOVIE ||
                what == What.RESUME_MOVIE ||
                what == What.UPDATE_POS_UI ||
                what == What.UPDATE_PHOTOSCALE ||
                what == What.GET_MEDIA_VOL_SUCCESS
    }

    /**
     * Returns true when the code was handled here and false otherwise; msg may be null, and each
     * branch copes with that.
     */
    override fun resultHandle(what: Int, msg: Message?): Boolean {
        when (what) {
            What.UPDATE_PHOTOSCALE ->
                responseResult("scalePhoto") {
                    onScalePhotoResult(msg, it)
                }

            What.GET_MEDIA_VOL_SUCCESS -> {
                // Both keys are answered: GET_MEDIA_VOL_SUCCESS ends a volume query or a volume step
                // alike.
                for (method in listOf("getMediaVolume", "setMediaVol")) responseResult(method) {
                    // msg.arg1 carries the volume; a null msg gives 100.
                    it.success((msg?.arg1) ?: 100)
                }
            }

            // Both keys are answered because RESUME_MOVIE and PAUSE_MOVIE can end either a pause or
            // a resume.
            // onMediaResult maps both codes to 0.
            What.RESUME_MOVIE,
            What.PAUSE_MOVIE -> {
                responseResult("pauseMedia") {
                    onMediaResult("pauseMedia", what, it)
                }
                responseResult("resumeMedia") {
                    onMediaResult("resumeMedia", what, it)
                }

            }

            What.UPDATE_POS_UI -> {
                // The progress is pushed to Flutter before any pending seek is answered.
                onProgressResult(what, msg)
                responseResult("seekMedia") {
                    it.success(if (what == What.UPDATE_POS_UI) ResultStatus.OK else ResultStatus.TIMEOUT)
                }

            }

            // These codes may end either a start or a stop request, so both keys are answered.
            // onMediaResult gives STOP_MOVIE as 0 for stopMedia and 1 for startMedia.
            What.DOCUMENT_PLAY_READY,
            What.DOCUMENT_PLAY_NO_WPS,
            What.DOCUMENT_PLAY_NO_MEMORY,
            What.DOCUMENT_PLAY_CREATE_ERROR,
            What.REFUSE_PLAY_BY_SOME_REASON,
            What.DOCUMENT_PLAY_RECEIVER_PARSER_DOC_ERR,
            What.REFUSE_PLAY_BY_LOCK_MODE,
            What.REFUSE_PLAY_BY_MASTER_PAPA_MODE,
            What.START_MOVIE,
            What.STOP_MOVIE,
            What.VIDEONAME_TOO_LONG -> {
                responseResult("startMedia") {
                    onMediaResult("startMedia", what, it)
                }
                responseResult("stopMedia") {
                    onMediaResult("stopMedia", what, it)
                }
                // After the pending start or stop results are answered, START_MOVIE and STOP_MOVIE
                // also release a thread blocked on the matching lock object.
                when (what) {
                    What.START_MOVIE -> {
                        // lockFlag is set inside the monitor before notify, so a thread waiting on
                        // this object sees the flag as 1 when it wakes, even if the notify comes
                        // before it waits.
                        synchronized(PlayLockObject.getInstance()) {
                            PlayLockObject.getInstance().lockFlag = 1
                            (PlayLockObject.getInstance() as Object).notify()
                        }
                    }

                    What.STOP_MOVIE -> {
                        // Flutter is told CODE_MEDIA_STOP before waiters on StopLockObject are
                        // released.
                        mediaStopNotify(what)
                        synchronized(StopLockObject.getInstance()) {
                            StopLockObject.getInstance().lockFlag = 1
                            (StopLockObject.getInstance() as Object).notify()
                        }
                    }
                    else -> {

                    }
                }
            }
            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Needs a supported mediaType and either a usable mediaId or a non-empty path; a document also
     * needs size and modifyDate. For example, mediaId "0" with path "" answers PUSH_FAIL.
     */
    fun startMedia(
        mediaType: Int?,
        mediaId: String?,
        path: String?,
        size: Long?,
        modifyDate: Long?,
        result: Result
    ) {
        val mediaTypeList = listOf(MediaType.TYPE_VIDEO, MediaType.TYPE_AUDIO, MediaType.TYPE_IMAGE)
        // A null mediaType fails here, since null is neither in the list nor equal to
        // TYPE_DOCUMENT; this is what makes the later mediaType!! hold.
        if (!mediaTypeList.contains(mediaType)) {
            if (mediaType != MediaType.TYPE_DOCUMENT) {
                result.success(MediaProjection.PUSH_FAIL_MEDIA_TYPE_NOT_SUPPORT)
                return
            }
        }
        // An id of "0" counts as no id, so a path is then required.
        if ((mediaId == null || mediaId.isEmpty() || mediaId == "0") && (path == null || path.isEmpty())
        ) {
            result.success(MediaProjection.PUSH_FAIL)
            return
        }
        if (mediaType == MediaType.TYPE_DOCUMENT && (size == null || modifyDate == null)) {
            result.success(MediaProjection.PUSH_FAIL)
            return
        }
        // 没有path时，根据mediaId从系统查询媒体文件路径
        LogHelper.logI("startMedia", "start media $mediaType $path")

        // A given path skips the MediaStore lookup and starts on the calling thread.
        if (path != null && path.isNotEmpty()) {
            startMediaImpl(mediaType!!, mediaTypeList, path, size, modifyDate, result)
            return
        }
        mainScope.launch {
            // mediaId!! holds here: this point is reached only with an empty path, and the earlier
            // check then required a non-null mediaId. A document sent by id alone gets a null
            // path, since getMediaPath has no URI for that type, and so it is answered PUSH_FAIL.
            val filePath = getMediaPath(mediaType!!, mediaId!!)
            if (filePath != null && filePath.isNotEmpty()) {
                startMediaImpl(mediaType, mediaTypeList, filePath, size, modifyDate, result)
            } else {
                LogHelper.logI("startMedia", "not find media path by media id ")
                result.success(MediaProjection.PUSH_FAIL)
            }
        }
    }

    /**
     * Range is suppressed because getColumnIndex can return -1; the columnIndex >= 0 check below
     * covers that case.
     */
    @SuppressLint("Range")
    private suspend fun getMediaPath(mediaType: Int, mediaId: String): String? {
        return withContext(Dispatchers.IO) {
            val data = "_data"
            val id = "_id"
            // Only video, audio and image map to a MediaStore collection; any other type leaves
            // uri null and the result null.
            val uri = when (mediaType) {
                MediaType.TYPE_VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                MediaType.TYPE_AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                MediaType.TYPE_IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else -> null
            }
            var filePath: String? = null

            if (uri != null) {
                val projection = arrayOf(id, data)

                // Selects rows whose _id equals mediaId, passed as a bound argument, and asks for
                // its _data column.
                val cursor: Cursor? =
                    context?.contentResolver?.query(
                        uri,
                        projection,
                        " ${id}=? ",
                        arrayOf(mediaId),
                        null
                    )

                if (cursor != null) {
                    // Only the first matching row is read; with no rows, columnIndex is -1 and
                    // filePath stays null.
                    val columnIndex = if (cursor.moveToNext()) {
                        cursor.getColumnIndex(data)
                    } else {
                        -1
                    }
                    filePath = if (columnIndex >= 0) {
                        cursor.getString(columnIndex)
                    } else {
                        null
                    }
                    // The cursor is closed once its value has been read; a failure to close is
                    // only logged and does not change the returned path.
                    try {
                        cursor.close()
                    } catch (throwable: Throwable) {
                        LogHelper.logE("startMedia", "getMediaPathById error ", throwable)
                    }
                }
            }
            filePath
        }
    }


    private fun startMediaImpl(
        mediaType: Int,
        mediaTypeList: List<Int>,
        path: String?,
        size: Long?,
        modifyDate: Long?,
        result: Result
    ) {
        // An active screen mirror is stopped before media starts, so the two projections never run
        // together.
        if (TFFMobileApi.getInstance().mirrorStatus == ProjectionStatus.PROJECTION_STATUS_MIRROR) {
            TFFMobileApi.getInstance().stopMirror()
            TFFMobileApi.getInstance().stopMediaProjection()
        }

        if (mediaType == MediaType.TYPE_DOCUMENT) {
            // The Result is stored before the SDK call, so a failure return below can answer it
            // through responseResult("startMedia").
            waitResponseResult("startMedia", result)
            // Type 4 is started as a document; startMedia refused one without size or modifyDate.
            if (TFFMobileApi.getInstance().startDocument(
                    path,
                    size!!,
                    modifyDate!!
                ) != 0
            ) {
                // A nonzero SDK return answers PUSH_FAIL at once and leaves the projection status
                // unchanged.
                responseResult("startMedia") {
                    it.success(MediaProjection.PUSH_FAIL)
                }
                return
            } else {
                // A zero return means the start was accepted; the Flutter result is answered
                // later, when the SDK posts DOCUMENT_PLAY_READY or an error code.
                notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_DOCUMENT)
            }
        } else if (mediaTypeList.contains(mediaType)) {
            waitResponseResult("startMedia", result)
            if (TFFMobileApi.getInstance()
                    .startMedia(mediaType, path) != 0
            ) {
                responseResult("startMedia") {
                    it.success(MediaProjection.PUSH_FAIL)
                }
                return
            } else {
                // 开始投屏状态设置
                notifyProjectionStatus(
                    when (mediaType) {
                        MediaType.TYPE_VIDEO -> ProjectionStatus.PROJECTION_STATUS_VIDEO
                        MediaType.TYPE_AUDIO -> ProjectionStatus.PROJECTION_STATUS_AUDIO
                        MediaType.TYPE_IMAGE -> ProjectionStatus.PROJECTION_STATUS_IMAGE
                        else -> ProjectionStatus.PROJECTION_STATUS_VIDEO
                    }
                )
            }
        } else {
            result.success(MediaProjection.PUSH_FAIL_MEDIA_TYPE_NOT_SUPPORT)
        }
    }

    /**
     * Maps an SDK code to a Flutter result, for example DOCUMENT_PLAY_NO_WPS to 3, and any
     * unlisted code to 9. The status is reset to 0 except for DOCUMENT_PLAY_READY and START_MOVIE.
     */
    private fun onMediaResult(method: String, what: Int, result: Result?) {
        // Codes that end a start in failure, such as REFUSE_PLAY_BY_LOCK_MODE, map to their own
        // MediaProjection values, so Flutter can tell the reasons apart.
        val rs = when (what) {
            What.REQUEST_TIMEOUT -> MediaProjection.PUSH_TIMEOUT
            What.DOCUMENT_PLAY_READY -> MediaProjection.PUSH_SUCCESS
            What.DOCUMENT_PLAY_NO_WPS -> MediaProjection.PUSH_DOCUMENT_PLAY_NO_WPS
            What.DOCUMENT_PLAY_NO_MEMORY -> MediaProjection.PUSH_DOCUMENT_PLAY_NO_MEMORY
            What.DOCUMENT_PLAY_CREATE_ERROR -> MediaProjection.PUSH_DOCUMENT_PLAY_CREATE_ERROR
            What.DOCUMENT_PLAY_RECEIVER_PARSER_DOC_ERR -> MediaProjection.PUSH_DOCUMENT_PLAY_RECEIVER_PARSER_DOC_ERR
            What.REFUSE_PLAY_BY_LOCK_MODE -> MediaProjection.PUSH_REFUSE_PLAY_BY_LOCK_MODE
            What.REFUSE_PLAY_BY_MASTER_PAPA_MODE -> MediaProjection.PUSH_REFUSE_PLAY_BY_MASTER_PAPA_MODE
            What.START_MOVIE, What.RESUME_MOVIE, What.PAUSE_MOVIE -> MediaProjection.PUSH_SUCCESS
            What.STOP_MOVIE ->
                if (method == "stopMedia") MediaProjection.PUSH_SUCCESS else MediaProjection.PUSH_FAIL
            What.VIDEONAME_TOO_LONG -> MediaProjection.PUSH_FAIL_FILENAME_LONG
            else -> MediaProjection.PUSH_FAIL_UNKNOWN
        }
        // result may be null; the projection status below is updated either way.
        result?.success(rs)
        // 结束投屏状态设置
        if (what != What.DOCUMENT_PLAY_READY && what != What.START_MOVIE) {
            notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
        }
    }

    private fun mediaStopNotify(what: Int) {
        // The what argument is not used; only CODE_MEDIA_STOP is sent.
        basicMessageChannel?.send(MessagerData(MessagerData.CODE_MEDIA_STOP))
    }

    /**
     * Fails at once when nothing is projected or when the screen is being mirrored; otherwise the
     * stop is answered later, when STOP_MOVIE arrives under the stopMedia key.
     */
    fun stopMedia(result: Result) {
        val mirrorStatus = TFFMobileApi.getInstance().mirrorStatus

        if (mirrorStatus == ProjectionStatus.PROJECTION_STATUS_NONE ||
            mirrorStatus == ProjectionStatus.PROJECTION_STATUS_MIRROR
        ) {
            result.success(ResultStatus.FAIL)
            return
        }
        waitResponseResult("stopMedia", result)
        TFFMobileApi.getInstance().stopMedia()
    }

    fun getSupportMediaTypes(result: Result) {
        result.success(
            listOf(MediaType.TYPE_VIDEO, MediaType.TYPE_AUDIO, MediaType.TYPE_IMAGE, MediaType.TYPE_DOCUMENT)
        )
    }

    /**
     * Pause, resume, seek and volume changes are allowed only while video or audio is projecting.
     */
    fun pauseMedia(result: Result) {
        if (TFFMobileApi.getInstance().mirrorStatus !in listOf(
                ProjectionStatus.PROJECTION_STATUS_VIDEO,
                ProjectionStatus.PROJECTION_STATUS_AUDIO
            )
        ) {
            result.success(ResultStatus.FAIL)
            return
        }
        waitResponseResult("pauseMedia", result)
        TFFMobileApi.getInstance().pause()
    }

    fun resumeMedia(result: Result) {
        if (TFFMobileApi.getInstance().mirrorStatus !in listOf(
                ProjectionStatus.PROJECTION_STATUS_VIDEO,
                ProjectionStatus.PROJECTION_STATUS_AUDIO
            )
        ) {
            result.success(ResultStatus.FAIL)
            return
        }
        // This is stored under the "pauseMedia" key, so a resume is answered by the
        // RESUME_MOVIE/PAUSE_MOVIE branch through that key.
        curResultMap["pauseMedia"] = result
        TFFMobileApi.getInstance().resume()
    }

    /**
     * type is passed to the SDK unchanged; the stored result is answered when
     * GET_MEDIA_VOL_SUCCESS arrives.
     */
    fun setMediaVol(type: Int?, result: Result) {
        if (type == null) {
            result.success(ResultStatus.FAIL)
            return
        }
        if (TFFMobileApi.getInstance().mirrorStatus !in listOf(
                ProjectionStatus.PROJECTION_STATUS_VIDEO,
                ProjectionStatus.PROJECTION_STATUS_AUDIO
            )
        ) {
            result.success(ResultStatus.FAIL)
            return
        }
        waitResponseResult("setMediaVol", result)
        TFFMobileApi.getInstance().setMediaVol(type)
    }

    private fun onProgressResult(what: Int, msg: Message?) {
        if (what == What.UPDATE_POS_UI) {
            if (msg != null) {
                // An Int payload is used as is; anything else is parsed from its text, and a parse
                // failure gives 0. For example, "37" gives 37, "3.5" gives 0, and a null obj
                // becomes "null", which also gives 0.
                val progress = msg.obj.let {
                    if (it is Int) {
                        it
                    } else {
                        (try {
                            it.toString().toInt()
                        } catch (ignore: Exception) {
                            0
                        })
                    }
                }
                // Progress is pushed to Flutter as text under CODE_MEDIA_PROGRESS, for example 37
                // becomes "37".
                basicMessageChannel?.send(
                    MessagerData(
                        MessagerData.CODE_MEDIA_PROGRESS,
                        mapOf("progress" to progress.toString())
                    )
                )
            }
        }
    }

    /**
     * Only negative progress is rejected here; there is no upper bound check.
     */
    fun seekMedia(progress: Int?, result: Result) {
        if (progress == null || progress < 0) {
            result.success(ResultStatus.FAIL)
            return
        }
        if (TFFMobileApi.getInstance().mirrorStatus !in listOf(
                ProjectionStatus.PROJECTION_STATUS_VIDEO,
                ProjectionStatus.PROJECTION_STATUS_AUDIO
            )
        ) {
            result.success(ResultStatus.FAIL)
            return
        }
        waitResponseResult("seekMedia", result)
        TFFMobileApi.getInstance().seek(progress)
    }

    fun scalePhoto(cx: Double?, cy: Double?, percent: Double?, result: Result) {
        // A missing value becomes -1.0, so it fails the range check below just as an out-of-range
        // one does.
        val centerX = (cx ?: -1.0)
        val centerY = (cy ?: -1.0)
        val scalePercent = (percent ?: -1.0)
        // cx and cy must each lie in [0, 1] and percent must be at least 0. For example, cx 0.5,
        // cy 1.2 and percent 2.0 fails on cy.
        if (!(0 <= centerX && centerX <= 1) or !(0 <= centerY && centerY <= 1) or (scalePercent < 0)) {
            result.success(ResultStatus.FAIL)
            return
        }
        // Scaling applies only while an image is projecting; the SDK's reply arrives as
        // UPDATE_PHOTOSCALE.
        if (TFFMobileApi.getInstance().mirrorStatus != ProjectionStatus.PROJECTION_STATUS_IMAGE) {
            result.success(ResultStatus.FAIL)
            return
        }
        waitResponseResult("scalePhoto", result)
        TFFMobileApi.getInstance().scalePhoto(
            percent?.toFloat() ?: 1.0f,
            cx?.toFloat() ?: 0.5f,
            cy?.toFloat() ?: 0.5f
        )
    }

    private fun onScalePhotoResult(msg: Message?, result: Result) {
        // A null msg or a null payload answers FAIL.
        val rs = msg?.obj
        if (rs == null) {
            result.success(ResultStatus.FAIL)
            return
        }
        // Only an array payload is forwarded, as a list (the codec carries lists, not arrays); any
        // other reply gives 1.
        if (rs is Array<*>) {
            result.success(rs.toList())
            return
        }
        result.success(ResultStatus.FAIL)
    }

    /**
     * Unlike the other volume calls, this runs in any projection state; it is answered through the
     * getMediaVolume key when GET_MEDIA_VOL_SUCCESS arrives.
     */
    fun getMediaVolume(result: Result) {
        waitResponseResult("getMediaVolume", result)
        TFFMobileApi.getInstance().getMediaVol()
    }

    fun setMediaVolume(volume: Int?, result: Result) {
        if (volume == null) {
            result.success(ResultStatus.FAIL)
            return
        }
        if (TFFMobileApi.getInstance().mirrorStatus !in listOf(
                ProjectionStatus.PROJECTION_STATUS_VIDEO,
                ProjectionStatus.PROJECTION_STATUS_AUDIO
            )
        ) {
            result.success(ResultStatus.FAIL)
            return
        }
        // Answers OK as soon as the SDK call returns, without waiting for any SDK message, unlike
        // setMediaVol.
        TFFMobileApi.getInstance().seekMediaVol(volume)
        result.success(ResultStatus.OK)
    }
}
