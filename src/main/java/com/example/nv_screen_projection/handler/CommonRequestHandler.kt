/*
 * Base for handlers that route SDK messages by a what code and complete Flutter method-channel
 * Results for slow requests. handleMessage drops DIALOG_INCOMPATIBLE_TIPS and handles
 * REQUEST_TIMEOUT by signalling the shared TimeoutLockObject. Any other code goes to the
 * subclass's resultHandle when checkWhat accepts it. waitResponseResult stores one Result per
 * method name and posts a 15-second timeout tagged with that name. responseResult removes the
 * stored Result, cancels the timeout and hands the Result over, so whichever comes first answers
 * it.
 */
package com.example.nv_screen_projection.handler

import android.app.Activity
import android.os.Handler
import android.os.Message
import androidx.core.os.HandlerCompat
import com.example.nv_screen_projection.basicchannel.MessagerData
import com.example.nv_screen_projection.common.ResultStatus
import com.example.nv_screen_projection.utils.LogHelper
import com.torsavel.mobile.common.TimeoutLockObject
import com.torsavel.mobile.common.What
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel.Result

/**
 * 记录和处理耗时请求的handler
 */
abstract class CommonRequestHandler(
    activity: Activity?,
    protected var basicMessageChannel: BasicMessageChannel<MessagerData>?,
) {

    // 请求超时时间(毫秒)
    private val TIMEOUT_TIME: Long = 15000

    // 记录耗时请求的结果回调，用于handler.post的timeout到时回调
    protected val curResultMap: MutableMap<String, Result?> = HashMap(3)

    /**
     * Returns whether the message was handled; anything it throws is caught in handleMessage and
     * reported as false.
     */
    abstract fun resultHandle(what: Int, msg: Message?): Boolean

    /**
     * The no-argument Handler binds to the looper of the thread that first reads this property, so
     * timeouts run on that thread.
     */
    private val handler by lazy { Handler() }

    fun handleMessage(msg: Message, what: Int): Boolean {
        // DIALOG_INCOMPATIBLE_TIPS is consumed without logging and never reaches resultHandle.
        if (what == What.DIALOG_INCOMPATIBLE_TIPS) {
            return true
        }
        val checkWhat = checkWhat(what)
        LogHelper.logI(
            "handleMessage",
            "return code is $what, ${javaClass.simpleName} checkWhat is $checkWhat"
        )
        // REQUEST_TIMEOUT wakes the thread waiting on TimeoutLockObject and counts as handled
        // regardless of checkWhat.
        if (what == What.REQUEST_TIMEOUT) {
            timeoutReset()
            return true
        }
        return if (checkWhat) {
            try {
                return resultHandle(what, msg)
            } catch (t: Throwable) {
                t.printStackTrace()
                false
            }
        } else {
            false
        }
    }

    /**
     * 子类自定义是否接受该px的消息处理
     */
    protected open fun checkWhat(what: Int): Boolean {
        return true
    }


    open fun timeoutReset() {
        try {
            // Sets lockFlag to 1 and wakes one thread waiting on the shared lock object; notify
            // requires holding its monitor, hence the synchronized block.
            synchronized(TimeoutLockObject.getInstance()) {
                TimeoutLockObject.getInstance().lockFlag = 1
                (TimeoutLockObject.getInstance() as Object).notify()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    protected fun notifyProjectionStatus(status: Int) {
        basicMessageChannel?.send(
            MessagerData(
                MessagerData.CODE_PROJECTION_STATUS,
                mapOf("status" to status.toString())
            )
        )
    }

    /**
     * 等待耗时请求的返回值，如果超时则成为默认的timeOut
     */
    fun waitResponseResult(method: String, result: Result?, timeOut: Any? = ResultStatus.TIMEOUT) {
        curResultMap[method] = result
        // Cancels a pending timeout for the same method, so a repeated call restarts the 15-second
        // window and replaces the stored Result.
        handler.removeCallbacksAndMessages(method)
        HandlerCompat.postDelayed(
            handler, {
                // The timeout value is sent only if no response has already claimed the Result.
                responseResult(method) { _result ->
                    LogHelper.logI(method, "request timeout")
                    _result.success(timeOut)
                }
            }, method, TIMEOUT_TIME
        )
    }

    /**
     * 处理耗时请求的返回值，对应调用waitResponseResult的请求方法回调
     */
    fun responseResult(method: String, invokeResponse: (result: Result) -> Unit) {
        // When nothing is stored, because the Result was already answered, timed out or released,
        // invokeResponse is skipped.
        curResultMap[method]?.let { result: Result ->
            curResultMap.remove(method)
            // The timeout is removed first, so one the callback posts again for this method stays.
            handler.removeCallbacksAndMessages(method)
            invokeResponse.invoke(result)
        }
    }

    open fun release() {
        // Timeouts still posted afterwards find no Result and do nothing; with the channel nulled,
        // notifyProjectionStatus sends nothing.
        curResultMap.clear()
        basicMessageChannel = null
    }

}
