/*
 * Handles Flutter's startMirror and stopMirror calls. Each call checks the SDK mirror status,
 * drives TFFMobileApi and parks its result under its method name. resultHandle answers the parked
 * result when a START_MIRROR or STOP_MIRROR event arrives, passing it through onMirrorResult,
 * which picks the reply code and wakes threads blocked on the SDK lock objects. Projection status
 * is pushed to Flutter as soon as a call is made, before the event confirms it.
 */
package com.example.nv_screen_projection.handler

import android.app.Activity
import android.os.Message
import com.example.nv_screen_projection.basicchannel.MessagerData
import com.example.nv_screen_projection.common.ResultStatus.Mirror
import com.example.nv_screen_projection.common.ResultStatus.ProjectionStatus
import com.example.nv_screen_projection.floatbutton.FloatButtonUtils
import com.example.nv_screen_projection.permission.PermissionManager
import com.example.nv_screen_projection.utils.LogHelper
import com.torsavel.mobile.common.PlayLockObject
import com.torsavel.mobile.common.StopLockObject
import com.torsavel.mobile.common.What
import com.torsavel.mobile.sdk.TFFMobileApi
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel

/**
 Mirror 相关请求处理
 */
class MirrorRequestHandler(
    private val activity: Activity?,
    basicMessageChannel: BasicMessageChannel<MessagerData>?
) : CommonRequestHandler(activity, basicMessageChannel) {
    /**
     * Used only by startMirror to ask for screen capture permission.
     */
    val permissionManager = PermissionManager(activity)

    /**
     * Only START_MIRROR and STOP_MIRROR get here, matching checkWhat. Returns true only when a
     * waiting startMirror or stopMirror call was answered.
     */
    override fun resultHandle(what: Int, msg: Message?): Boolean {
        // Stays false when no call is waiting, even though the float button and status are still
        // updated.
        var isHandleResultCb = false
        if (What.START_MIRROR == what || What.STOP_MIRROR == what) {
            //显示悬浮按钮
            if (What.START_MIRROR == what) {
                activity?.let {
                    // The button's click stops mirroring directly through the SDK, reports NONE
                    // and hides itself, so no Flutter result is waited on.
                    FloatButtonUtils.showFloatButton(it) {
                        TFFMobileApi.getInstance().stopMirror()
                        notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
                        FloatButtonUtils.hideFloatButton()
                    }
                }
            } else {
                FloatButtonUtils.hideFloatButton()
            }
            // Both keys are tried with the same event, and onMirrorResult decides by methodId
            // which code fits.
            if (curResultMap.containsKey("startMirror") ||
                curResultMap.containsKey("stopMirror")
            ) {
                responseResult("startMirror") {
                    onMirrorResult(
                        "startMirror",
                        what,
                        it
                    )
                }
                responseResult("stopMirror") {
                    onMirrorResult(
                        "stopMirror",
                        what,
                        it
                    )
                }
                isHandleResultCb = true
            } else {
                // An event with no pending call, including an unrequested START_MIRROR, is
                // reported to Flutter as status NONE.
                notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
            }
        }
        return isHandleResultCb
    }

    override fun checkWhat(what: Int): Boolean {
        return What.START_MIRROR == what || What.STOP_MIRROR == what
    }

    fun startMirror(result: MethodChannel.Result) {
        // Status values are ordered: equal to MIRROR fails at once, and a larger value calls
        // stopMedia first; smaller values go straight to the permission request.
        val mirrorStatus = TFFMobileApi.getInstance().mirrorStatus
        if (mirrorStatus == ProjectionStatus.PROJECTION_STATUS_MIRROR) {
            result.success(Mirror.MIRROR_FAIL)
            return
        } else if (mirrorStatus > ProjectionStatus.PROJECTION_STATUS_MIRROR) {
            TFFMobileApi.getInstance().stopMedia()
        }
        // A refused audio permission still allows mirroring; any other code replies
        // MIRROR_NOT_PERMISSION without registering a result.
        permissionManager.requestProjectionPermission { errCode, data ->
            if (errCode == PermissionManager.PERMISSION_STATUS_OK ||
                errCode == PermissionManager.PERMISSION_STATUS_NO_AUDIO
            ) {
                LogHelper.logI("mirror","permission ok ,start mirror")
                data?.let {
                    TFFMobileApi.getInstance().setProjectionResultData(it)
                }
                // The result is registered before startMirror so an early START_MIRROR/STOP_MIRROR
                // event finds it.
                waitResponseResult("startMirror", result)
                TFFMobileApi.getInstance().startMirror()
                // MIRROR is reported right away, before the SDK confirms with START_MIRROR.
                notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_MIRROR)
            } else {
                result.success(Mirror.MIRROR_NOT_PERMISSION)
                notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
            }
        }
    }

    fun stopMirror(result: MethodChannel.Result) {
        // Only an active mirror can be stopped; any other status fails at once with nothing
        // registered.
        if (TFFMobileApi.getInstance().mirrorStatus != ProjectionStatus.PROJECTION_STATUS_MIRROR) {
            result.success(Mirror.MIRROR_FAIL)
            return
        }

        waitResponseResult("stopMirror", result)
        TFFMobileApi.getInstance().stopMirror()
        notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
    }

    /**
     * Reply codes: 0 on success, -2 for REQUEST_TIMEOUT, 1 for any other code.
     */
    private fun onMirrorResult(methodId: String, what: Int, result: MethodChannel.Result) {
        LogHelper.logI("mirror","onMirrorResult")
        var errorCode = Mirror.MIRROR_SUCCESS
        when (what) {
            What.REQUEST_TIMEOUT -> {
                // On timeout the status is reset to NONE and the media projection is released
                // before replying.
                notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
                errorCode = Mirror.MIRROR_TIMEOUT
                TFFMobileApi.getInstance().stopMediaProjection()
            }
            What.START_MIRROR -> {
                // The flag is set and notify called while holding the monitor, as Object.notify
                // requires; this wakes one thread waiting on the play lock.
                synchronized(PlayLockObject.getInstance()) {
                    PlayLockObject.getInstance().setLockFlag(1)
                    (PlayLockObject.getInstance() as java.lang.Object).notify()
                }
            }
            What.STOP_MIRROR -> {
                // STOP_MIRROR means success only for stopMirror; for startMirror it replies 1.
                if (methodId == "stopMirror") {
                    TFFMobileApi.getInstance().stopMediaProjection()
                    synchronized(StopLockObject.getInstance()) {
                        StopLockObject.getInstance().setLockFlag(1)
                        (StopLockObject.getInstance() as java.lang.Object).notify()
                    }
                } else {
                    errorCode = Mirror.MIRROR_FAIL
                }
            }
            else -> errorCode = Mirror.MIRROR_FAIL
        }
        result.success(errorCode)
    }
}
