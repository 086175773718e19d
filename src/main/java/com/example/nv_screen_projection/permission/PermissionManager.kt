/*
 * Obtains the overlay, screen-capture and, from Android 10 on, audio-record permissions needed to
 * capture the screen, and reports the outcome to a callback as a status code.
 * requestProjectionPermission checks the overlay grant first. Without it, a dialog sends the user
 * to the overlay settings, and onActivityResult goes on to the system capture prompt once the
 * grant is seen. A granted capture result is either returned at once or held in resultData while
 * RECORD_AUDIO is asked, and then onRequestPermissionsResult finishes the flow.
 * requestAlertWindowPermission(callback) runs only the overlay step and answers through its own
 * callback. The manager must be registered as the Flutter activity-result and permission-result
 * listener for these results to arrive.
 */
package com.example.nv_screen_projection.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.example.nv_screen_projection.common.CommonObject
import com.example.nv_screen_projection.common.view.ConfirmDialog
import com.example.nv_screen_projection.utils.LogHelper
import com.torsavel.mobile.sdk.TFFMobileApi
import io.flutter.plugin.common.PluginRegistry
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.util.Locale

class PermissionManager(
    activity: Activity?
) : PluginRegistry.ActivityResultListener,
    PluginRegistry.RequestPermissionsResultListener {

    companion object {
        private const val TAG = "permis"
        /**
         * The request codes tell the three results apart; onActivityResult and
         * onRequestPermissionsResult return false for any other code, so other listeners can take
         * it.
         */
        private const val REQUEST_OVERLAY_PERMISSION_CODE = 257
        private const val REQUEST_MEDIA_PROJECTION_PERMISSIONS_CODE = 258
        private const val REQUEST_AUDIO_RECORD_PERMISSION_CODE = 259

        /**
         * Status values passed to callbacks.
         */
        const val PERMISSION_STATUS_OK = 1

        /**
         * Screen capture was granted but RECORD_AUDIO was denied; the capture Intent is still
         * passed with this status.
         */
        const val PERMISSION_STATUS_NO_AUDIO = 2

        /**
         * Given when the activity is gone, when the overlay grant is still missing after settings,
         * or when the capture prompt is refused.
         */
        const val PERMISSION_STATUS_FAIL = 3
    }

    /**
     * Holds the capture result while RECORD_AUDIO is requested; onRequestPermissionsResult then
     * hands it to the callback.
     */
    private var resultData: Intent? = null

    /**
     * Callback of the full projection flow; resultPermission invokes it and then clears it, so
     * each request is answered once through that path.
     */
    private var requestCallback: ((Int, Intent?) -> Unit)? = null

    /**
     * Set only by requestAlertWindowPermission(callback). While it is non-null, an overlay
     * settings result is answered here instead of going on to the capture prompt.
     */
    private var requestAlertWindowCallback: ((Int) -> Unit)? = null

    /**
     * Holds the activity weakly; the public request methods report PERMISSION_STATUS_FAIL at once
     * when it is gone.
     */
    private val activityRef = WeakReference(activity)

    /**
     * Starting a projection request drops any pending overlay-only callback, so the overlay result
     * goes on into the capture prompt. If the SDK reports projection already usable, the callback
     * gets OK with a null Intent and no prompt is shown, so callers must accept a null Intent with
     * OK.
     */
    fun requestProjectionPermission(callback: (Int, Intent?) -> Unit) {
        val activity = activityRef.get()
        if (activity != null) {
            this.requestCallback = callback
            this.requestAlertWindowCallback = null
            val permission = checkHasCanDrawOverlaysPermission()
            if (permission == 1) {
                val isUsable = TFFMobileApi.getInstance().isMediaprojectionUsable
                if (isUsable) {
                    callback(PERMISSION_STATUS_OK, null)
                } else {
                    // The user's answer arrives in onActivityResult under
                    // REQUEST_MEDIA_PROJECTION_PERMISSIONS_CODE.
                    val mediaProjectionManager =
                        activity.getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                    val captureIntent = mediaProjectionManager.createScreenCaptureIntent()
                    activity.startActivityForResult(
                        captureIntent,
                        REQUEST_MEDIA_PROJECTION_PERMISSIONS_CODE
                    )
                }
            } else {
                // Without the overlay grant the flow waits on the dialog; it resumes in
                // onActivityResult after the settings screen returns.
                showTipsDialog(activity)
            }
        } else {
            callback(PERMISSION_STATUS_FAIL, null)
        }
    }

    /**
     * The dialog can't be cancelled, so the only way out is the OK button, which opens the overlay
     * settings.
     */
    private fun showTipsDialog(context: Context) {
        ConfirmDialog(context).apply {
            setCancelable(false)
            setContentTitle(CommonObject.getText("mirrorPermissionTipsTitle"))
            setContentMsg(CommonObject.getText("mirrorPermissionTipsMessage"))
            setOkBtnText(CommonObject.getText("mirrorPermissionTipsBtn"))
            setOkBtnClickListener {
                requestAlertWindowPermission()
                it.dismiss()
            }
        }.run { show() }
    }

    /**
     * Returns 1 when overlays are allowed and 0 otherwise, including when the activity is gone.
     */
    private fun checkHasCanDrawOverlaysPermission(): Int {
        var hasCanDrawOverlaysPermission: Boolean
        val context = activityRef.get()
        if (context != null) {
            hasCanDrawOverlaysPermission = Settings.canDrawOverlays(context)
        } else {
            hasCanDrawOverlaysPermission = false
        }
        return if (hasCanDrawOverlaysPermission) {
            1
        } else {
            0
        }
    }

    /**
     * Opens the overlay settings page for this package, and the result comes back under
     * REQUEST_OVERLAY_PERMISSION_CODE. If the activity is gone, the overlay-only callback, if any,
     * gets FAIL and is cleared.
     */
    private fun requestAlertWindowPermission() {
        val intent: Intent?
        val brand = getSystemProperty("ro.product.brand")
        // Meizu devices open the app details page instead of the overlay settings page
        if (brand != null && brand.lowercase(Locale.getDefault()).contains("meizu")) {
            intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.setData(Uri.parse("package:" + activityRef.get()?.packageName))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
            intent.setData(Uri.parse("package:" + activityRef.get()?.packageName))
        }

        val activity = activityRef.get()
        if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION_CODE)
        } else {
            requestAlertWindowCallback?.invoke(PERMISSION_STATUS_FAIL)
            requestAlertWindowCallback = null
        }
    }

    /**
     * Runs the getprop shell command and returns the first line it prints, or null when starting
     * the command or reading its output throws IOException.
     */
    private fun getSystemProperty(propName: String): String? {
        var line: String
        var input: BufferedReader? = null
        try {
            val process = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(process.inputStream), 1024)
            line = input.readLine()
            input.close()
        } catch (ex: IOException) {
            LogHelper.logE(TAG, "Unable to read sysprop $propName", ex)
            return null
        } finally {
            // Closing again in finally releases the reader when readLine throws; closing a reader
            // that is already closed has no effect.
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                    LogHelper.logE(TAG, "Exception while closing InputStream", e)
                }
            }
        }
        return line
    }

    /**
     * Returns true only for this class's two activity request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            REQUEST_OVERLAY_PERMISSION_CODE -> {
                // The grant is checked now and again in the posted task. When it is already
                // granted the task runs with no delay; otherwise it waits 500 ms, so a grant that
                // registers late still counts.
                val permission = checkHasCanDrawOverlaysPermission()
                LogHelper.logI(TAG, "before f_permission=$permission")
                Handler().postDelayed({
                    val permission = checkHasCanDrawOverlaysPermission()
                    LogHelper.logI(TAG, "after f_permission=$permission")
                    // An overlay-only request is answered alone, with 1 or 3.
                    if (requestAlertWindowCallback != null) {
                        requestAlertWindowCallback?.invoke(
                            if (permission == 1) PERMISSION_STATUS_OK else PERMISSION_STATUS_FAIL
                        )
                        requestAlertWindowCallback = null
                    } else if (permission == 1) {
                        // No overlay-only caller is waiting, so this is the projection flow and it
                        // moves on to the capture prompt.
                        val mediaProjectionManager =
                            (activityRef.get()
                                ?.getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
                        val captureIntent = mediaProjectionManager.createScreenCaptureIntent()
                        activityRef.get()
                            ?.startActivityForResult(
                                captureIntent,
                                REQUEST_MEDIA_PROJECTION_PERMISSIONS_CODE
                            )
                    } else {
                        // The projection flow fails here when overlays are still not allowed after
                        // the delay.
                        requestCallback?.invoke(PERMISSION_STATUS_FAIL, null)
                    }
                }, if (permission == 1) 0 else 500)
            }

            REQUEST_MEDIA_PROJECTION_PERMISSIONS_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val activity = activityRef.get()
                    if (activity != null) {
                        // From Android 10 (Q) on, a missing RECORD_AUDIO grant is asked for before
                        // reporting, and the capture Intent waits in resultData. Below Q, or when
                        // audio is already granted, OK is reported with the Intent at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.RECORD_AUDIO
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            resultData = data
                            ActivityCompat.requestPermissions(
                                activity,
                                arrayOf(Manifest.permission.RECORD_AUDIO),
                                REQUEST_AUDIO_RECORD_PERMISSION_CODE
                            )
                        } else {
                            LogHelper.logI(
                                TAG,
                                "onActivityResult() PROJECTION permission is ok, to call readyToSendMirrorPlay()"
                            )
                            resultPermission(PERMISSION_STATUS_OK, data)
                        }
                    } else {
                        resultPermission(PERMISSION_STATUS_FAIL)
                    }
                } else {
                    // The capture prompt was refused or cancelled.
                    resultPermission(PERMISSION_STATUS_FAIL)
                }
            }

            else -> {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        LogHelper.logI(
            TAG,
            "requestCode=$requestCode, permissions=$permissions, grantResults=$grantResults"
        )
        when (requestCode) {
            REQUEST_AUDIO_RECORD_PERMISSION_CODE -> {
                // An empty grantResults array, which Android returns when the request is
                // interrupted, counts as denied. A denial still reports the capture as usable,
                // with PERMISSION_STATUS_NO_AUDIO.
                val permissionResult = grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                LogHelper.logI(
                    TAG,
                    "onRequestPermissionsResult() REQUEST_AUDIO_RECORD_PERMISSION, permission is ${if (permissionResult) "ok" else "no ok"}, to call startTffMirror()"
                )
                resultPermission(if (permissionResult) PERMISSION_STATUS_OK else PERMISSION_STATUS_NO_AUDIO, resultData)
            }

            else -> {
                return false
            }
        }
        return true
    }

    private fun resultPermission(status: Int, data: Intent? = null) {
        requestCallback?.invoke(status, data)
        requestCallback = null
    }

    /**
     * Overlay-only entry point. It answers OK at once when overlays are already allowed; otherwise
     * it opens settings and answers from onActivityResult with OK or FAIL.
     */
    fun requestAlertWindowPermission(callback: (Int) -> Unit) {
        val context = activityRef.get()
        if (context != null) {
            requestAlertWindowCallback = callback
            val permission = checkHasCanDrawOverlaysPermission()
            if (permission == 1) {
                callback(PERMISSION_STATUS_OK)
            } else {
                requestAlertWindowPermission()
            }
        } else {
            callback(PERMISSION_STATUS_FAIL)
        }
    }
}
