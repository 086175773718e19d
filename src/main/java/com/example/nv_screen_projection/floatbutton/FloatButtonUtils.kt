/*
 * Shows and hides a floating button and stops mirroring, coordinating through the shared LiveData
 * in FloatButtonViewModel. showFloatButton starts FloatButtonService if it is not already running,
 * then requests overlay permission. Once permission is granted, it posts show=true, registers
 * stopObserver on isStopMirror and stores the caller's onStop. When isStopMirror later emits true,
 * the observer runs that callback once and clears it. hideFloatButton posts false, unregisters the
 * observer and drops the callback.
 */
package com.example.nv_screen_projection.floatbutton

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.example.nv_screen_projection.permission.PermissionManager
import com.torsavel.mobile.sdk.TFFMobileApi

object FloatButtonUtils {

    private var onStop: (() -> Unit)? = null

    /**
     * The lazy property yields one Observer instance, so removeObserver in hideFloatButton
     * receives the same object that observeForever registered.
     */
    private val stopObserver by lazy {
        Observer<Boolean> {
            if (it) {
                onStop?.invoke()
                onStop = null
            }
        }
    }

    /**
     * 判断service是否活着
     * @param context 上下文
     * @param serviceName 要判断的服务名
     * @return true在运行 false不在运行
     */
    fun isServiceRunning(context: Context, serviceName: String): Boolean {
        if (TextUtils.isEmpty(serviceName)) {
            return false
        }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The running-service list is capped at 1000 entries and matched by the fully qualified
        // class name.
        val runningService = activityManager.getRunningServices(1000) as ArrayList<ActivityManager.RunningServiceInfo>
        for (i in runningService.indices) {
            if (runningService[i].service.className == serviceName) {
                return true
            }
        }
        return false
    }

    fun showFloatButton(activity: Activity, onStop: (() -> Unit)) {
        // The callback is cleared before permission is requested, so an earlier callback cannot
        // fire while waiting; it is set again only inside the permission callback.
        this.onStop = null
        // 服务未运行时启动FloatButtonService
        if (!isServiceRunning(activity, FloatButtonService::class.java.name)) {
            val floatingServiceIntent = Intent(activity, FloatButtonService::class.java)
            activity.startService(floatingServiceIntent)
        }

        // 校验权限
        PermissionManager(activity).requestAlertWindowPermission {
            FloatButtonViewModel.isShowSuspendWindow.postValue(true)
            FloatButtonViewModel.isStopMirror.observeForever(stopObserver)
            this.onStop = onStop
        }
    }

    /**
     * 隐藏悬浮窗口
     */
    fun hideFloatButton() {
        FloatButtonViewModel.isShowSuspendWindow.postValue(false)
        FloatButtonViewModel.isStopMirror.removeObserver(stopObserver)
        onStop = null
    }

    /**
     * 停止投屏
     */
    fun stopMirrorFloatButton(finish: () -> Unit) {
        // This block runs only when isStopMirror is explicitly false or the window is shown. If
        // isStopMirror is null and isShowSuspendWindow is not true, nothing happens, and finish is
        // not called either.
        if (FloatButtonViewModel.isStopMirror.value == false || FloatButtonViewModel.isShowSuspendWindow.value == true) {
            FloatButtonViewModel.isStopMirror.postValue(true)
            TFFMobileApi.getInstance().stopMirror()
            finish()
        }
    }

}
