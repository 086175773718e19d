/*
 * Shows a full-screen remote-control page whose layout comes from an intent extra. Presses in the
 * control view go to the SDK as remote commands, while volume and play/exit changes go to a
 * callback kept statically in the companion. onCreate builds and shows the view, registers a
 * message handler with HandlerManager, and asks the SDK to start remote control 300 ms later. The
 * handler then either hands the ready data bundle to the view or closes the page on a refusal.
 * finish() clears the static callback and unregisters the handler, so the callback lives from
 * startRemoteControl until the page closes.
 */
package com.example.nv_screen_projection.remotecontrol

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.example.nv_screen_projection.common.BaseFullScreenActivity
import com.example.nv_screen_projection.remotecontrol.impl.DefaultRemoteControlView
import com.example.nv_screen_projection.remotecontrol.impl.DocumentRemoteControlView
import com.example.nv_screen_projection.remotecontrol.impl.HandyRemoteControlView
import com.example.nv_screen_projection.report.ReportHelper
import com.example.nv_screen_projection.utils.LogHelper
import com.torsavel.mobile.R
import com.torsavel.mobile.base.FTActivityHandler
import com.torsavel.mobile.base.HandlerManager
import com.torsavel.mobile.common.RemoteValues
import com.torsavel.mobile.common.What
import com.torsavel.mobile.sdk.TFFMobileApi

class RemoteControlActivity : BaseFullScreenActivity() {

    companion object {
        private const val EXTRA_LAYOUT_TYPE = "extra_layout_type"

        // handy layout
        private const val LAYOUT_TYPE_HANDY = 0

        // document layout
        private const val LAYOUT_TYPE_DOCUMENT = 1

        private var onActionCallback: OnActionCallback? = null

        /**
         * The callback is stored even when context is null, so a null context starts nothing but
         * still replaces any earlier callback. A null layoutType is read back as the handy layout,
         * because getIntExtra falls back to its default.
         */
        fun startRemoteControl(context: Context?, layoutType: Int? = LAYOUT_TYPE_HANDY, bundle: Bundle, onActionCallback: OnActionCallback) {
            this.onActionCallback = onActionCallback
            context?.let {
                val startIntent = Intent(it, RemoteControlActivity::class.java)
                startIntent.putExtra(EXTRA_LAYOUT_TYPE, layoutType)
                // putExtras runs after the layout type is set, so a caller bundle holding the same
                // key would replace it.
                startIntent.putExtras(bundle)
                // Starting an activity from a non-Activity context, such as the application, needs
                // a new task.
                if (it !is Activity) {
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                it.startActivity(startIntent)
            }
        }
    }

    /**
     * Receives SDK messages once it is registered in onCreate. Unknown message codes only reach
     * the base class.
     */
    private val ftActivityHandler = object : FTActivityHandler(this) {
        override fun handleMessage(msg: Message, what: Int) {
            super.handleMessage(msg, what)
            // Every case except REMOTE_CONTROL_READY ends the page. REMOTE_CONTROL_READY passes the
            // data bundle to the control view.
            when (what) {
                // remote control data is ready
                What.REMOTE_CONTROL_READY -> {
                    val bundle: Bundle? = msg.data
                    // Without data the view cannot be set up, so the page reports the problem and
                    // closes.
                    if (bundle == null) {
                        showToast(R.string.data_abnormal)
                        finish()
                        return
                    }
                    // Safe to touch controlView here, because onCreate assigns it before this
                    // handler is registered.
                    controlView.onReady(bundle)
                }
                // no permission for remote control
                What.MSG_DISABLE_REMOTE_CONTROL -> {
                    LogHelper.logI("RemoteControl", "have no permission to use this REMOTE_CONTROL function!")
                    finish()
                }
                // lock mode is playing
                What.REFUSE_PLAY_BY_LOCK_MODE -> {
                    showToast(getString(R.string.lockmode_playing))
                    finish()
                }
                // master papa is playing
                What.REFUSE_PLAY_BY_MASTER_PAPA_MODE -> {
                    showToast(getString(R.string.masterpapa_playing))
                    finish()
                }
                // show the message text carried in msg.obj
                What.REFUSE_PLAY_BY_SOME_REASON -> {
                    showToast("${msg.obj}")
                    finish()
                }
            }
        }
    }

    private fun showToast(@StringRes textRes: Int) {
        Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show()
    }

    private fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Assigned in onCreate before the handler or any view callback can run.
     */
    lateinit var controlView: IControlView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transparentStatusBar()

        val view = createControlView()
        if (view == null) {
            this.finish()
            return
        } else
            controlView = view

        view.getView().let {
            setContentView(it)
            // Missing intent extras become an empty bundle, so initView always gets a non-null
            // value.
            view.initView(it, intent.extras ?: Bundle())
            view.setOnViewAction(object : IOnViewActionCallback {
                override fun onViewAction(view: View, actionCode: Int): Boolean {
                    // Returning false tells the view that the command could not be sent. Any
                    // exception from the SDK is swallowed here.
                    return try {
                        TFFMobileApi.getInstance().sendRemoteCmd(actionCode)
                        true
                    } catch (ex: Exception) {
                        false
                    }
                }
                override fun onVolumeChange(value: Int, max: Int): Boolean {
                    // Returns true even when no callback is stored, for example after finish() has
                    // cleared it.
                    onActionCallback?.onVolumeChange(value, max)
                    return true
                }
                override fun onPlayOrExitChange(play: Boolean): Boolean {
                    onActionCallback?.onPlayOrExitChange(play)
                    return true
                }
                // For the document layout, the home command (1) and a "stop" report go out before
                // the page closes.
                override fun closePage() {
                    if (controlView is DocumentRemoteControlView) {
                        TFFMobileApi.getInstance().sendRemoteCmd(RemoteValues.REMOTE_VALUE_KEY_HOME)
                        ReportHelper.reportDocumentClick("stop")
                    }
                    this@RemoteControlActivity.finish()
                }
            })
        }

        // Without this registration, SDK messages such as REMOTE_CONTROL_READY never reach
        // ftActivityHandler.
        HandlerManager.getInstance().addHandler(HandlerManager.getInstance().getClazzHashCode(2), ftActivityHandler)
        // The start request runs on the handler 300 ms after onCreate, by which time the view is
        // shown and the handler is registered.
        ftActivityHandler.postDelayed( {
            TFFMobileApi.getInstance().startRemotrControl()
        }, 300)
    }

    private fun createControlView(): IControlView? {
        // Examples: an extra of 1 gives the document view, no extra gives the handy view, and any
        // other value such as 5 gives the default view.
        val type = intent.getIntExtra(EXTRA_LAYOUT_TYPE, LAYOUT_TYPE_HANDY)
        return when (type) {
            LAYOUT_TYPE_HANDY -> HandyRemoteControlView(applicationContext)
            LAYOUT_TYPE_DOCUMENT -> DocumentRemoteControlView(applicationContext)
            else -> DefaultRemoteControlView(applicationContext)
        }
    }

    /**
     * Every close path ends here, including the handler's refusals, closePage and back. Clearing
     * the static callback stops later volume or play events from reaching a closed page's owner.
     */
    override fun finish() {
        super.finish()
        onActionCallback = null
        HandlerManager.getInstance().removeHandler(ftActivityHandler)
    }

    override fun onBackPressed() {
        // The base call closes the page first. For the document layout, the home command and the
        // "stop" report are then sent, matching closePage.
        super.onBackPressed()
        if (controlView is DocumentRemoteControlView) {
            TFFMobileApi.getInstance().sendRemoteCmd(RemoteValues.REMOTE_VALUE_KEY_HOME)
            ReportHelper.reportDocumentClick("stop")
        }
    }
}
