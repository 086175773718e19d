/*
 * Starts and stops network screen projection for Flutter. If mirroring is active,
 * startServerScreenPlay stops it and parks the result until resultHandle sees STOP_MIRROR;
 * otherwise it calls startMirrorControlImpl directly. That method launches MirrorControlActivity,
 * answers the result from the activity's status callback and reports controlState over the basic
 * message channel. It also tracks isMirrorControl, which stopServerScreenPlay checks.
 */
package com.example.nv_screen_projection.handler

import android.app.Activity
import android.content.Context
import android.os.Message
import com.example.nv_screen_projection.basicchannel.MessagerData
import com.example.nv_screen_projection.common.ResultStatus
import com.example.nv_screen_projection.common.ResultStatus.MirrorControl
import com.example.nv_screen_projection.common.ResultStatus.ProjectionStatus
import com.example.nv_screen_projection.mirrorcontrol.activity.MirrorControlActivity
import com.torsavel.mobile.common.What
import com.torsavel.mobile.sdk.TFFMobileApi
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel

/**
 * 网络投屏相关请求处理
 */
class ServerScreenRequestHandler(activity: Activity?, basicMessageChannel: BasicMessageChannel<MessagerData>?) :
    CommonRequestHandler(activity, basicMessageChannel) {
    /**
     * 是否已经启动网络投屏
     */
    private var isMirrorControl = false

    /**
     * 启动网络投屏的参数
     */
    private var params: Map<String, Any>? = null

    /**
     * 上下文环境，传递给 MirrorControlActivity 等
     */
    private var context: Context? = activity?.applicationContext

    /**
     * Only STOP_MIRROR continues a startMirrorControl that was parked while mirroring stopped.
     */
    override fun resultHandle(what: Int, msg: Message?): Boolean {
        // Returns true for every STOP_MIRROR, whether or not a startMirrorControl was waiting.
        if (What.STOP_MIRROR == what) {
            responseResult("startMirrorControl") {
                startMirrorControlImpl(it)
            }
            return true;
        }
        return false;
    }

    override fun checkWhat(what: Int): Boolean {
        return What.STOP_MIRROR == what
    }

    fun startServerScreenPlay(result: MethodChannel.Result, params: Map<String, Any>?) {
        val mirrorStatus = TFFMobileApi.getInstance().mirrorStatus
        // Stored first because the deferred start reads this.params once STOP_MIRROR arrives.
        this.params = params
        //如果镜像正在进行，需要先释放镜像
        if (mirrorStatus == ProjectionStatus.PROJECTION_STATUS_MIRROR) {
            TFFMobileApi.getInstance().stopMirror()
            TFFMobileApi.getInstance().stopMediaProjection()
            notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
            // The result is parked so that control starts only after the SDK reports mirroring
            // stopped.
            waitResponseResult("startMirrorControl", result)
        } else {
            startMirrorControlImpl(result)
        }
    }

    /**
     * 实现真正的 startMirrorControl
     */
    private fun startMirrorControlImpl(result: MethodChannel.Result) {
        // Registered here so that both the direct path and the deferred path have the result
        // waiting when the activity callback fires.
        waitResponseResult("startMirrorControl", result)
        MirrorControlActivity.startMirrorControl(context, params) {
            // Here result is the pending result handed back and it is the activity's status code;
            // STOP_CONTROL is answered as OK, and any other code is passed through.
            responseResult("startMirrorControl") { result ->
                if (MirrorControl.STOP_CONTROL == it) {
                    result.success(ResultStatus.OK)
                } else {
                    result.success(it)
                }
            }
            when (it) {
                ResultStatus.OK -> {
                    isMirrorControl = true
                    basicMessageChannel?.send(
                        MessagerData(
                            MessagerData.CODE_STOP_MIRROR_CONTROL,
                            mapOf("controlState" to "1")
                        )
                    )
                }
                MirrorControl.STOP_CONTROL -> {
                    basicMessageChannel?.send(
                        MessagerData(
                            MessagerData.CODE_STOP_MIRROR_CONTROL,
                            mapOf("controlState" to "0")
                        )
                    )
                    isMirrorControl = false
                }
                // Same as STOP_CONTROL, but it adds stopByReceive set to 1.
                MirrorControl.STOP_CONTROL_BY_RECEIVER -> {
                    basicMessageChannel?.send(
                        MessagerData(
                            MessagerData.CODE_STOP_MIRROR_CONTROL,
                            mapOf(
                                "controlState" to "0",
                                "stopByReceive" to "1"
                            )
                        )
                    )
                    isMirrorControl = false
                }
                else -> {
                    // Other codes only clear the flag, and no controlState message is sent.
                    isMirrorControl = false
                }
            }
        }
    }

    fun stopServerScreenPlay(result: MethodChannel.Result) {
        // Replies OK even when no control was running.
        stopSelf()
        result.success(ResultStatus.OK)
    }

    /**
     * 停止自身相关工作，停止网络投屏
     */
    private fun stopSelf() {
        if (isMirrorControl) {
            MirrorControlActivity.stopMirrorControl(context)
        }
    }

    override fun release() {
        // Clears the stored context, so a later start passes null to MirrorControlActivity.
        super.release()
        //避免内存泄露
        context = null
    }
}
