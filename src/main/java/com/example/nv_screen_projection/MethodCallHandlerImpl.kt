/*
 * Bridges a Flutter method channel to a screen-projection SDK on Android. The constructor
 * registers this object on the "nv_screen_projection" method channel and opens a basic message
 * channel with a custom codec. It builds four request handlers that share that message channel to
 * push results back to Dart later. onMethodCall rejects every call except init and
 * platform-version until initProjection has succeeded, then routes each method name to a handler
 * or the SDK singleton and turns any thrown error into a FAIL reply. SDK messages reach an
 * FTActivityHandler, registered only between initProjection and disposeProjection, which offers
 * each one to the handlers in a fixed order.
 */
package com.example.nv_screen_projection

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import com.example.nv_screen_projection.basicchannel.MessagerData
import com.example.nv_screen_projection.basicchannel.MessagerDataCodec
import com.example.nv_screen_projection.common.CommonObject
import com.example.nv_screen_projection.common.ResultStatus
import com.example.nv_screen_projection.common.ResultStatus.ProjectionStatus
import com.example.nv_screen_projection.handler.DeviceRequestHandler
import com.example.nv_screen_projection.handler.MediaRequestHandler
import com.example.nv_screen_projection.handler.MirrorRequestHandler
import com.example.nv_screen_projection.handler.ServerScreenRequestHandler
import com.example.nv_screen_projection.permission.PermissionManager
import com.example.nv_screen_projection.remotecontrol.AbsRemoteControlView
import com.example.nv_screen_projection.remotecontrol.OnActionCallback
import com.example.nv_screen_projection.remotecontrol.RemoteControlActivity
import com.example.nv_screen_projection.remotecontrol.RemoteKeyHelper
import com.example.nv_screen_projection.report.ReportHelper
import com.example.nv_screen_projection.utils.LogHelper
import com.torsavel.mobile.base.FTActivityHandler
import com.torsavel.mobile.base.HandlerManager
import com.torsavel.mobile.sdk.TFFMobileApi
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * activity may be null and is passed as is to every request handler and to the FTActivityHandler;
 * context is only used through its applicationContext for SDK calls.
 */
class MethodCallHandlerImpl(
    private val activity: Activity?, private val context: Context, messenger: BinaryMessenger
) : MethodChannel.MethodCallHandler {
    /**
     * Method names the Dart side sends as call.method; each one that onMethodCall handles is
     * matched by string equality in its when. setMediaVolume and setMediaVol are distinct names
     * routed to different MediaRequestHandler methods.
     */
    companion object {
        const val METHOD_INIT_PROJECTION = "initProjection"
        const val METHOD_DISPOSE_PROJECTION = "disposeProjection"
        const val METHOD_GET_PROJECTION_STATUS = "getProjectionStatus"

        const val METHOD_GET_DEVICES = "getDevices"
        const val METHOD_CONNECT_DEVICE = "connectDevice"
        const val METHOD_DISCONNECT_DEVICE = "disconnectDevice"

        const val METHOD_START_MIRROR = "startMirror"
        const val METHOD_STOP_MIRROR = "stopMirror"

        const val METHOD_START_MIRROR_CONTROL = "startMirrorControl"
        const val METHOD_STOP_MIRROR_CONTROL = "stopMirrorControl"

        const val METHOD_START_MEDIA = "startMedia"
        const val METHOD_GET_SUPPORT_MEDIA_TYPES = "getSupportMediaTypes"
        const val METHOD_SEEK_MEDIA = "seekMedia"
        const val METHOD_STOP_MEDIA = "stopMedia"
        const val METHOD_PAUSE_MEDIA = "pauseMedia"
        const val METHOD_RESUME_MEDIA = "resumeMedia"

        const val METHOD_SET_MEDIA_VOLUME = "setMediaVolume"
        const val METHOD_GET_MEDIA_VOLUME = "getMediaVolume"
        const val METHOD_SCALE_PHOTO = "scalePhoto"

        const val METHOD_START_REMOTE_CONTROL = "startRemoteControl"

        const val METHOD_SEND_REMOTE_CMD = "sendRemoteCmd"

        const val METHOD_UPDATE_DATA_WHEN_WIFI_CONNECTED = "updateDataWhenWifiConnected"
        const val METHOD_UPDATE_DATA_WHEN_WIFI_DISCONNECTED =
            "updateDataWhenWifiDisconnected"

        const val METHOD_CHECK_PIN_CODE = "checkPinCode"

        const val METHOD_PUT_PAGE_TEXT = "putPageText"

        const val METHOD_SET_MEDIA_VOL = "setMediaVol"

    }

    /**
     * Set true only by initProjection and false only by disposeProjection; onMethodCall checks it
     * before running any method except initProjection and getPlatformVersion.
     */
    private var initSuccessful = false
    private var methodChannel: MethodChannel? = null
    /**
     * The same channel instance is handed to all four request handlers and to ReportHelper, and
     * the remote-control callbacks send through this field, so after stopListening clears it those
     * callbacks send nothing.
     */
    private var basicMessageChannel: BasicMessageChannel<MessagerData>? = null

    private var deviceRequestHandler: DeviceRequestHandler? = null
    private var mediaRequestHandler: MediaRequestHandler? = null
    private var mirrorRequestHandler: MirrorRequestHandler? = null
    private var serverScreenRequestHandler: ServerScreenRequestHandler? = null

    /**
     * Read once from the mirror handler at construction, so this field keeps that value even after
     * stopListening releases and drops the mirror handler.
     */
    val permissionManager: PermissionManager?

    private val ftActivityHandler: FTActivityHandler

    /**
     * Order matters: the message channel must exist before the handlers and ReportHelper receive
     * it, and permissionManager can only be read after mirrorRequestHandler is built.
     */
    init {
        methodChannel = MethodChannel(messenger, "nv_screen_projection")
        methodChannel?.setMethodCallHandler(this@MethodCallHandlerImpl)
        basicMessageChannel = BasicMessageChannel(
            messenger, "nv_screen_projection_basicMessageChannel", MessagerDataCodec.INSTANCE
        )
        deviceRequestHandler = DeviceRequestHandler(activity, basicMessageChannel)
        mediaRequestHandler = MediaRequestHandler(activity, basicMessageChannel)
        mirrorRequestHandler = MirrorRequestHandler(activity, basicMessageChannel)
        serverScreenRequestHandler = ServerScreenRequestHandler(activity, basicMessageChannel)

        ReportHelper.init(basicMessageChannel)
        permissionManager = mirrorRequestHandler?.permissionManager

        // Offers each SDK message to the handlers as a chain: device, then media, then mirror,
        // then server screen, stopping at the first that reports it handled the message. The last
        // handler's return value is ignored because nothing follows it.
        ftActivityHandler = object : FTActivityHandler(activity) {
            override fun handleMessage(msg: Message, what: Int) {
                super.handleMessage(msg, what)

                // The elvis fallback keeps the previous value when a handler is null, as after
                // stopListening, so the chain moves on to the next handler instead of stopping.
                var handleResult = false
                handleResult =
                    deviceRequestHandler?.handleMessage(msg, what) ?: handleResult//设备扫描结果
                if (!handleResult) {
                    handleResult =
                        mediaRequestHandler?.handleMessage(msg, what) ?: handleResult//播放指令结果
                }
                if (!handleResult) {
                    handleResult =
                        mirrorRequestHandler?.handleMessage(msg, what) ?: handleResult//投屏指令结果
                }
                if (!handleResult) {
                    serverScreenRequestHandler?.handleMessage(msg, what)
                }
            }
        }
    }

    /**
     * initProjection must pass because it is what sets the flag, and getPlatformVersion needs no
     * SDK; for example "getDevices" returns true and is gated, while "initProjection" returns
     * false.
     */
    private fun needCheckInit(method: String): Boolean {
        return method != METHOD_INIT_PROJECTION && method != "getPlatformVersion"
    }

    /**
     * Answers each call exactly through result. Every SDK-facing branch catches Throwable and
     * replies through handleException, so Dart receives a normal value rather than an error.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val method = call.method
        if (needCheckInit(method)) {
            if (!initSuccessful) {
                // Before init, even an unknown method name gets FAIL here rather than
                // notImplemented, because this check runs ahead of the when.
                result.success(ResultStatus.FAIL)
                return
            }
        }
        when (method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            METHOD_INIT_PROJECTION -> {
                try {
                    initProjection(result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_DISPOSE_PROJECTION -> {
                try {
                    disposeProjection(result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_GET_PROJECTION_STATUS -> {
                try {
                    getProjectionStatus(result)
                } catch (e: Throwable) {
                    handleException(METHOD_GET_PROJECTION_STATUS, e, result)
                }
            }
            METHOD_GET_DEVICES -> {
                try {
                    // forcedScan is passed through as read from the arguments, possibly null. On
                    // failure the reply is a map with "status" -2 and an empty "devices" list
                    // instead of plain FAIL, so the caller can read the same keys either way.
                    deviceRequestHandler?.getDevices(call.argument("forcedScan"), result)
                } catch (e: Throwable) {
                    handleException(
                        method, e, result, mapOf(
                            "status" to -2, "devices" to listOf<Any>()
                        )
                    )
                }
            }

            METHOD_CONNECT_DEVICE -> {
                try {
                    deviceRequestHandler?.connectDevice(call.argument("deviceInfo"), result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_DISCONNECT_DEVICE -> {
                try {
                    deviceRequestHandler?.disconnectDevice(call.argument("deviceIp"), result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_START_MIRROR -> {
                try {
                    mirrorRequestHandler?.startMirror(result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_STOP_MIRROR -> {
                try {
                    mirrorRequestHandler?.stopMirror(result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }

            METHOD_START_MEDIA -> {
                try {
                    // size and modifyDate are read as Number and widened with toLong because
                    // Flutter's standard codec decodes integers that fit in 32 bits as Int and
                    // larger ones as Long; for example 100 arrives as Int and 5000000000 as Long,
                    // and both become Long here.
                    mediaRequestHandler?.startMedia(
                        call.argument("mediaType"),
                        call.argument("mediaId"),
                        call.argument("path"),
                        call.argument<Number?>("size")?.toLong(),
                        call.argument<Number?>("modifyDate")?.toLong(),
                        result
                    )
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_GET_SUPPORT_MEDIA_TYPES -> {
                try {
                    mediaRequestHandler?.getSupportMediaTypes(result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_SEEK_MEDIA -> {
                try {
                    mediaRequestHandler?.seekMedia(call.argument("progress"), result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_STOP_MEDIA -> {
                try {
                    mediaRequestHandler?.stopMedia(result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_PAUSE_MEDIA -> {
                try {
                    mediaRequestHandler?.pauseMedia(result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_RESUME_MEDIA -> {
                try {
                    mediaRequestHandler?.resumeMedia(result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_GET_MEDIA_VOLUME -> {
                try {
                    mediaRequestHandler?.getMediaVolume(result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_SET_MEDIA_VOLUME -> {
                try {
                    mediaRequestHandler?.setMediaVolume(call.argument("volume"), result)
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_SCALE_PHOTO -> {
                try {
                    mediaRequestHandler?.scalePhoto(
                        call.argument("cx"),
                        call.argument("cy"),
                        call.argument("percent"),
                        result
                    )
                } catch (e: Throwable) {
                    handleException(method, e, result)
                }
            }
            METHOD_START_REMOTE_CONTROL -> {
                try {
                    // layoutType defaults to 0 and options to an empty map when absent. The
                    // callbacks push device-setting messages to Dart over the basic message
                    // channel whenever the remote-control screen reports a change.
                    RemoteControlActivity.startRemoteControl(context,
                        call.argument<Int?>("layoutType") ?: 0,
                        optionsToBundle(call.argument("options") ?: mapOf()),
                        object : OnActionCallback {
                            override fun onVolumeChange(currentVolume: Int, maxVolume: Int) {
                                // Both callbacks send CODE_DEVICE_SETTING, and the receiver tells
                                // them apart by their keys. A volume of 5 out of 15 is sent as
                                // {"currentVolume":"5","maxVolume":"15"}, with both numbers as
                                // strings.
                                basicMessageChannel?.send(
                                    MessagerData(
                                        code = MessagerData.CODE_DEVICE_SETTING, data = mapOf(
                                            "currentVolume" to currentVolume.toString(),
                                            "maxVolume" to maxVolume.toString()
                                        )
                                    )
                                )
                            }
                            // isPlay true is sent as {"screenType":"fullScreen"} and false as
                            // {"screenType":"exitFullScreen"}.
                            override fun onPlayOrExitChange(isPlay: Boolean) {
                                basicMessageChannel?.send(
                                    MessagerData(
                                        code = MessagerData.CODE_DEVICE_SETTING, data = mapOf(
                                            "screenType" to (if (isPlay) "fullScreen" else "exitFullScreen")
                                        )
                                    )
                                )
                            }
                        })
                    // OK is returned as soon as startRemoteControl returns; later volume or screen
                    // changes arrive only through the message channel.
                    result.success(ResultStatus.OK)
                } catch (e: Throwable) {
                    handleException("startRemoteControl", e, result)
                }
            }
            METHOD_SEND_REMOTE_CMD -> {
                try {
                    sendRemoteCmd(call.argument("cmd"), result)
                } catch (e: Throwable) {
                    handleException("sendRemoteCmd", e, result)
                }
            }
            METHOD_UPDATE_DATA_WHEN_WIFI_CONNECTED -> {
                try {
                    updateDataWhenWifiConnected(result)
                } catch (e: Throwable) {
                    handleException("updateDataWhenWifiConnected", e, result)
                }
            }
            METHOD_UPDATE_DATA_WHEN_WIFI_DISCONNECTED -> {
                try {
                    updateDataWhenWifiDisconnected(result)
                } catch (e: Throwable) {
                    handleException("updateDataWhenWifiDisconnected", e, result)
                }
            }
            METHOD_START_MIRROR_CONTROL -> {
                try {
                    // options may be null when the argument is absent; it is passed through
                    // without a default.
                    serverScreenRequestHandler?.startServerScreenPlay(
                        result, call.argument<Map<String, String>?>("options")
                    )
                } catch (e: Throwable) {
                    handleException("startMirrorControl", e, result)
                }
            }
            METHOD_STOP_MIRROR_CONTROL -> {
                try {
                    serverScreenRequestHandler?.stopServerScreenPlay(result)
                } catch (e: Throwable) {
                    handleException("stopMirrorControl", e, result)
                }
            }
            METHOD_PUT_PAGE_TEXT -> {
                try {
                    // A missing textMap is replaced by an empty map, so putPageText always
                    // receives a non-null map.
                    CommonObject.putPageText(call.argument<Map<String, String>?>("textMap") ?: mapOf())
                    result.success(ResultStatus.OK)
                } catch (e: Throwable) {
                    handleException("putPageText", e, result)
                }
            }
            METHOD_SET_MEDIA_VOL -> {
                try {
                    mediaRequestHandler?.setMediaVol(call.argument("type"), result)
                } catch (e: Throwable) {
                    handleException("setMediaVol", e, result)
                }
            }
            else -> {
                // Reached only by names that passed the init gate, so unknown names get
                // notImplemented only after initialization.
                result.notImplemented()
            }
        }
    }

    /**
     * Maps the Dart option names to fixed bundle keys, then also copies every raw entry. For
     * {"modelMouse":"a","defaultModel":"modelKey"} the bundle gets model_1="a", model_2="",
     * model_3="", model_default=MODE_KEY, plus modelMouse and defaultModel as strings. An
     * unrecognized defaultModel value falls back to MODE_MOUSE, and without that key no
     * model_default is written. Because the raw copy runs last, an option literally named model_1
     * would overwrite the mapped value.
     */
    private fun optionsToBundle(options: Map<String, String>): Bundle {
        val bundle = Bundle()
        bundle.putString("model_1", options["modelMouse"] ?: "")
        bundle.putString("model_2", options["modelKey"] ?: "")
        bundle.putString("model_3", options["modelTouch"] ?: "")
        if (options.containsKey("defaultModel")) {
            var defaultModel = AbsRemoteControlView.MODE_MOUSE
            when (options["defaultModel"]) {
                "modelMouse" -> defaultModel = AbsRemoteControlView.MODE_MOUSE
                "modelKey" -> defaultModel = AbsRemoteControlView.MODE_KEY
                "modelTouch" -> defaultModel = AbsRemoteControlView.MODE_TOUCH
            }
            bundle.putInt("model_default", defaultModel)
        }
        options.entries.forEach {
            bundle.putString(it.key, it.value)
        }
        return bundle
    }

    private fun sendRemoteCmd(cmd: Int?, result: MethodChannel.Result) {
        // A cmd with no mapped remote code sends nothing and answers 1.
        val remoteCode = RemoteKeyHelper.getRemoteCodeByCmd(cmd) ?: return result.success(ResultStatus.FAIL)
        TFFMobileApi.getInstance().sendRemoteCmd(remoteCode.toInt())
        result.success(ResultStatus.OK)
    }

    /**
     * Replies OK whenever the SDK call returns; anything it throws is turned into FAIL by the
     * caller's catch.
     */
    private fun updateDataWhenWifiConnected(result: MethodChannel.Result) {
        TFFMobileApi.getInstance().updateDataWhenWifiConnected(context.applicationContext)
        result.success(ResultStatus.OK)
    }

    private fun updateDataWhenWifiDisconnected(result: MethodChannel.Result) {
        TFFMobileApi.getInstance().updateDataWhenWifiDisconnected()
        result.success(ResultStatus.OK)
    }

    /** 初始化投屏sdk。
     * @return Int 0/1
     */
    private fun initProjection(result: MethodChannel.Result) {
        // A second init without an intervening dispose answers FAIL and leaves the SDK untouched,
        // so init and dispose must alternate.
        if (initSuccessful) {
            result.success(ResultStatus.FAIL)
            return
        }
        // The SDK is initialized and its service started before ftActivityHandler is registered,
        // and the flag is set only after all of these succeed; if any step throws, the flag stays
        // false and later calls stay gated.
        TFFMobileApi.getInstance().init(context.applicationContext)
        TFFMobileApi.getInstance().startTffMobileService(context.applicationContext)
        HandlerManager.getInstance().addHandler(
            HandlerManager.getInstance().getClazzHashCode(2), ftActivityHandler
        )
        deviceRequestHandler?.resetDevicesScanStatus()
        initSuccessful = true
        result.success(ResultStatus.OK)
    }

    /** 清空投屏状态，重置到初始状态。
     * @return Int 0/1
     */
    private fun disposeProjection(result: MethodChannel.Result) {
        if (!initSuccessful) {
            result.success(ResultStatus.FAIL)
            return
        }
        // The flag is cleared before any SDK call, so even if a later step throws, subsequent
        // calls are already rejected by the init gate.
        initSuccessful = false
        deviceRequestHandler?.resetDevicesScanStatus()
        // Statuses above PROJECTION_STATUS_MIRROR are treated as media playback and stopped with
        // stopMedia; exactly PROJECTION_STATUS_MIRROR stops the mirror and the media projection;
        // lower statuses need no stop call.
        val status = TFFMobileApi.getInstance().mirrorStatus
        if (status > ProjectionStatus.PROJECTION_STATUS_MIRROR) {
            TFFMobileApi.getInstance().stopMedia()
        }
        if (status == ProjectionStatus.PROJECTION_STATUS_MIRROR) {
            TFFMobileApi.getInstance().stopMirror()
            TFFMobileApi.getInstance().stopMediaProjection()
        }
        HandlerManager.getInstance().removeHandler(ftActivityHandler)
        // The reply is sent before the service is stopped, so the Dart side is answered OK before
        // stopTffMobileService runs.
        result.success(ResultStatus.OK)
        TFFMobileApi.getInstance().stopTffMobileService(context.applicationContext)
    }

    /** 获取投屏状态，超出范围时返回 0
     * @return Int 0/1/2/3/4
     */
    private fun getProjectionStatus(result: MethodChannel.Result) {
        // Only 0 to 4 pass through unchanged; for example 4 is returned as is, while -1 or 5 both
        // become PROJECTION_STATUS_NONE.
        val status = TFFMobileApi.getInstance().mirrorStatus
        result.success(
            if (status < 0 || status >= 5) ProjectionStatus.PROJECTION_STATUS_NONE else status
        )
    }

    /**
     * Logs with the method name as the tag and always answers through result.success, never
     * result.error, using resultBody when given and FAIL otherwise.
     */
    private fun handleException(
        method: String,
        exception: Throwable,
        result: MethodChannel.Result,
        resultBody: Any? = null
    ) {
        LogHelper.logE(method, exception.message, exception)
        result.success(resultBody ?: ResultStatus.FAIL)
    }

    /**
     * Releases the four handlers in construction order and nulls them, so later calls on this
     * object skip them through the null-safe calls and the FTActivityHandler chain falls through.
     * The SDK service, initSuccessful and the HandlerManager registration are changed only by
     * disposeProjection.
     */
    fun stopListening() {
        deviceRequestHandler?.release()
        deviceRequestHandler = null
        mediaRequestHandler?.release()
        mediaRequestHandler = null
        mirrorRequestHandler?.release()
        mirrorRequestHandler = null
        serverScreenRequestHandler?.release()
        serverScreenRequestHandler = null
        ReportHelper.release()
        // Detaching the handler stops further method calls from reaching this object, while the
        // basic message channel is only dropped from this field.
        methodChannel?.setMethodCallHandler(null)
        basicMessageChannel = null
    }
}
