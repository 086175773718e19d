/*
 * Connects Flutter device calls to the TFFMobileApi SDK for scanning, connecting with an optional
 * PIN step, and disconnecting, and reacts to SDK removal and disconnect events. Each Flutter call
 * parks its MethodChannel.Result under a key with waitResponseResult and starts an SDK action. SDK
 * messages accepted by checkWhat then reach resultHandle, which finishes the parked result through
 * responseResult. The scan flag, the device map from the last scan, the device being connected and
 * the connected device are shared across these paths. connectDevice only works after getDevices
 * has filled the device map.
 */
package com.example.nv_screen_projection.handler

import android.app.Activity
import android.os.Message
import android.text.TextUtils
import com.example.nv_screen_projection.basicchannel.MessagerData
import com.example.nv_screen_projection.common.ResultStatus
import com.example.nv_screen_projection.common.ResultStatus.ConnectDevice
import com.example.nv_screen_projection.common.ResultStatus.ProjectionStatus
import com.example.nv_screen_projection.floatbutton.FloatButtonUtils
import com.example.nv_screen_projection.model.InnerDeviceInfo
import com.example.nv_screen_projection.utils.LogHelper
import com.google.gson.Gson
import com.torsavel.mobile.bean.DeviceInfo
import com.torsavel.mobile.common.What
import com.torsavel.mobile.sdk.TFFMobileApi
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel

/**
 * 设备事件处理器
 */
class DeviceRequestHandler(activity: Activity?, basicMessageChannel: BasicMessageChannel<MessagerData>?) :
    CommonRequestHandler(activity, basicMessageChannel) {

    /**
     * Set by a successful scan so getDevices can answer without rescanning, until
     * resetDevicesScanStatus or release clears it.
     */
    private var scanDevicesSuccessful = false
    /**
     * Keys are built from ip, devname and the PIN flag with a null pinCode, so connectDevice only
     * finds a device when the info decoded from Flutter equals one of these keys.
     */
    private var devicesMap: Map<InnerDeviceInfo, DeviceInfo>? = null
    /**
     * Holds the device whose connect is in flight; every connect outcome clears it except a PIN
     * being sent.
     */
    private var connectingDevice: InnerDeviceInfo? = null
    private var connectedDevice: InnerDeviceInfo? = null

    /**
     * Messages outside this set are not handled here, and resultHandle returns false for them.
     */
    override fun checkWhat(what: Int) = what == What.GET_DEVICE_LIST_TIMEOUT_BY_THREAD ||
            what == What.GET_DEVICE_LIST_OK || what == What.MOBILE_DEV_CONNECT_SUCCESS ||
            what == What.MOBILE_DEV_CONNECT_FAILED || what == What.MOBILE_DEV_CONNECT_NEED_PINCODE ||
            what == What.MSG_DEVICE_REMOVED || what == What.MSG_DEV_DISCONNECTED

    override fun resultHandle(what: Int, msg: Message?): Boolean {
        when (what) {
            What.GET_DEVICE_LIST_OK -> {
                onGetDevicesResult(what)
            }
            What.GET_DEVICE_LIST_TIMEOUT_BY_THREAD -> {
                onDevicesStateResult(what)
            }
            What.MOBILE_DEV_CONNECT_NEED_PINCODE,
            What.MOBILE_DEV_CONNECT_SUCCESS,
            What.MOBILE_DEV_CONNECT_FAILED -> {
                // A parked checkPinCode result takes priority, because after a PIN is sent the
                // same Flutter result waits under that key instead of under connectDevice.
                if (curResultMap["checkPinCode"] != null) {
                    responseResult("checkPinCode") { result ->
                        onConnectDeviceResult(
                            what,
                            msg,
                            result
                        )
                    }
                } else {
                    responseResult("connectDevice") { result ->
                        onConnectDeviceResult(
                            what,
                            msg,
                            result
                        )
                    }
                }
            }
            What.MSG_DEVICE_REMOVED -> {
                LogHelper.logI("connectDevice: ", "What.MSG_DEVICE_REMOVED ${msg?.obj}")
                // Only removal of the connected device matters. If neither a removed ip nor a
                // connected device exists, both are null and match, so the pending getDevices call
                // fails with TIMEOUT.
                val removedDeviceIp = msg?.obj as String?
                if (connectedDevice?.ip != removedDeviceIp) return true
                if (removedDeviceIp != null) {
                    TFFMobileApi.getInstance().disconnect()
                } else {
                    LogHelper.logI("disconnectDevice", "not find connected device.")
                }
                // This runs before the clear below, so it still sees the connected device, sends
                // status "1" to Flutter and stops the float button.
                onDevicesStateResult(what)
                connectedDevice = null
            }
            What.MSG_DEV_DISCONNECTED -> {
                LogHelper.logI("connectDevice: ", "What.MSG_DEV_DISCONNECTED")
                // If nothing is connected, this instead fails any pending getDevices call.
                onDevicesStateResult(what)
            }
            else -> {
                return false
            }
        }
        return true
    }

    fun getDevices(forcedScan: Boolean?, result: MethodChannel.Result) {
        waitResponseResult(
            "getDevices",
            result,
            mapOf("status" to ResultStatus.TIMEOUT, "devices" to emptyList<String>())
        )
        // A null forcedScan counts as false. In that case the reply comes at once, built from the
        // SDK's current device list rather than from devicesMap.
        if (scanDevicesSuccessful && forcedScan != true) {
            onGetDevicesResult(What.GET_DEVICE_LIST_OK)
        } else {
            TFFMobileApi.getInstance().scanDevices()
        }
    }

    private fun onGetDevicesResult(scanCode: Int) {
        // Any code other than GET_DEVICE_LIST_OK ends the pending getDevices with status -2 and an
        // empty list.
        if (scanCode != What.GET_DEVICE_LIST_OK) {
            LogHelper.logI("onGetDevicesResult", "scanCode is $scanCode")
            responseResult("getDevices") { result ->
                result.success(
                    mapOf("status" to ResultStatus.TIMEOUT, "devices" to emptyList<String>())
                )
            }
            return
        }
        scanDevicesSuccessful = true
        val devices = TFFMobileApi.getInstance().devices
        // linkedMapOf keeps the SDK's order in the list sent to Flutter. SDK devices that produce
        // equal keys collapse into the last one.
        val map = linkedMapOf<InnerDeviceInfo, DeviceInfo>().apply {
            devices.forEach {
                this[
                    InnerDeviceInfo(
                        it.ip,
                        it.devname,
                        it.isUsePinCode.toString(),
                        null
                    )
                ] = it
            }
        }
        // The whole map is replaced, so only devices from the latest scan can be connected.
        devicesMap = map
        responseResult("getDevices") { result ->
            result.success(
                mapOf(
                    "status" to ResultStatus.OK,
                    "devices" to map.keys.map { it.toMap() }
                )
            )
        }
    }

    /**
     * On a timeout, removal or disconnect with no connection, the event is treated as a failed
     * scan. With a connection, the connection is dropped, Flutter gets status "1", and the
     * projection status becomes NONE once the float button stops.
     */
    private fun onDevicesStateResult(statusCode: Int) {
        if (statusCode == What.GET_DEVICE_LIST_TIMEOUT_BY_THREAD ||
            statusCode == What.MSG_DEVICE_REMOVED ||
            statusCode == What.MSG_DEV_DISCONNECTED
        ) {
            if (connectedDevice == null) {
                onGetDevicesResult(statusCode)
            } else {
                connectedDevice = null
                basicMessageChannel?.send(MessagerData(MessagerData.CODE_DEVICE_STATUS, mapOf("status" to "1")))
                FloatButtonUtils.stopMirrorFloatButton {
                    notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
                }
            }
        }
    }

    fun connectDevice(info: Map<String, Any>?, result: MethodChannel.Result) {
        if (info == null) {
            LogHelper.logE("connectDevice: ", "need connect deviceInfo is null")
            result.success(ConnectDevice.CONNECT_FAIL)
            return
        }
        // The JSON round trip turns the Flutter map into an InnerDeviceInfo, so any pinCode
        // Flutter sends stays with connectingDevice until the PIN step.
        val innerDeviceInfo = Gson().run {
            fromJson(toJson(info), InnerDeviceInfo::class.java)
        }
        // The comparison covers the whole info, pinCode included, so the same ip with a different
        // PIN connects again.
        if (connectedDevice == innerDeviceInfo) {
            result.success(ConnectDevice.CONNECT_SUCCESS)
            return
        }
        val deviceInfo = devicesMap?.get(innerDeviceInfo)
        if (deviceInfo == null) {
            LogHelper.logE("connectDevice: ", "parse deviceInfo fail")
            result.success(ConnectDevice.CONNECT_FAIL)
            return
        }
        // Only the ip of a different connected device is kept. For example, with A connected and B
        // requested, A is disconnected first. If A is requested again or nothing is connected, the
        // result is null and nothing is disconnected.
        val connectDeviceIp = if (connectedDevice?.ip != deviceInfo.ip) {
            connectedDevice?.ip
        } else {
            null
        }
        if (!connectDeviceIp.isNullOrEmpty()) {
            TFFMobileApi.getInstance().disconnect()
            FloatButtonUtils.stopMirrorFloatButton {
                notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
            }
        }

        waitResponseResult("connectDevice", result)
        // Set before connect so the success branch can promote it to connectedDevice.
        connectingDevice = innerDeviceInfo
        TFFMobileApi.getInstance().connect(deviceInfo)
    }

    private fun onConnectDeviceResult(
        connectStatus: Int,
        msg: Message?,
        result: MethodChannel.Result
    ) {
        when (connectStatus) {
            What.MOBILE_DEV_CONNECT_NEED_PINCODE -> {
                // Without a PIN from Flutter, the call fails with NEED_PIN_CODE so Flutter can ask
                // for one. With a PIN, the same result is parked under checkPinCode and the PIN is
                // sent, so the next connect outcome answers through that key.
                val deviceInfo = connectingDevice
                deviceInfo?.apply {
                    if (TextUtils.isEmpty(pinCode)) {
                        connectingDevice = null
                        result.success(ConnectDevice.CONNECT_FAIL_NEED_PIN_CODE)
                    } else {
                        waitResponseResult("checkPinCode", result)
                        TFFMobileApi.getInstance().checkPincode2ConnectCmd(ip, pinCode ?: "")
                    }
                } ?: run {
                    connectingDevice = null
                    result.success(ConnectDevice.CONNECT_FAIL_NEED_PIN_CODE)
                }
            }
            What.MOBILE_DEV_CONNECT_SUCCESS -> {
                // Promotes the pending device, which makes a later connectDevice for it return
                // success at once.
                connectedDevice = connectingDevice
                connectingDevice = null
                result.success(ConnectDevice.CONNECT_SUCCESS)
            }
            What.MOBILE_DEV_CONNECT_FAILED -> {
                connectingDevice = null
                // An arg1 of 2 is reported as a wrong PIN, and any other failure is reported as a
                // plain connect failure.
                if (msg?.arg1 == 2) {
                    result.success(ConnectDevice.CONNECT_FAIL_PIN_CODE_ERROR)
                } else {
                    result.success(ConnectDevice.CONNECT_FAIL)
                }
            }
            else -> {
                // Any other status clears both the pending and the connected device and reports a
                // timeout.
                connectingDevice = null
                connectedDevice = null
                LogHelper.logI("onConnectDeviceResult", "connectStatus is $connectStatus")
                result.success(ConnectDevice.CONNECT_TIMEOUT)
            }
        }
    }

    fun disconnectDevice(deviceIp: String?, result: MethodChannel.Result) {
        // A null or empty deviceIp falls back to the connected device. Because disconnect takes no
        // ip, the SDK disconnects whatever ip was passed.
        val connectDeviceIp = deviceIp?.takeIf { !it.isNullOrEmpty() } ?: connectedDevice?.ip
        if (connectDeviceIp != null) {
            TFFMobileApi.getInstance().disconnect()
        } else {
            LogHelper.logI("disconnectDevice", "not find connected device.")
        }
        // connectedDevice is cleared only when the resolved ip is its own. For example, passing B
        // while A is connected keeps A recorded.
        if (connectedDevice?.ip == connectDeviceIp) {
            connectedDevice = null
        }
        // stopMedia and success run even when no device was found.
        TFFMobileApi.getInstance().stopMedia()
        result.success(ResultStatus.OK)
        FloatButtonUtils.stopMirrorFloatButton {
            notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
        }
    }

    fun resetDevicesScanStatus() {
        // Makes the next getDevices rescan.
        scanDevicesSuccessful = false
    }

    override fun release() {
        // Clears all cached scan and connection state after the base release, then resets the
        // projection status once the float button stops.
        super.release()
        resetDevicesScanStatus()
        connectingDevice = null
        connectedDevice = null
        devicesMap = null
        FloatButtonUtils.stopMirrorFloatButton {
            notifyProjectionStatus(ProjectionStatus.PROJECTION_STATUS_NONE)
        }
    }
}
