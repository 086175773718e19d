/*
 * Runs a full-screen, landscape screen that casts the server screen into a container view and
 * reports back through one static callback. startMirrorControl stores the callback and launches
 * the screen. stopMirrorControl relaunches it with a stop flag, which parseIntentAndStop reads in
 * onCreate or onNewIntent. Once the view is built, a listener forwards user actions to
 * TFFMobileApi, and a registered handler turns SDK messages into stopSelf calls. Every exit,
 * including onPause, ends in finish, which stops playback, passes the recorded stop type to the
 * callback, clears it and unregisters the handler.
 */
package com.example.nv_screen_projection.mirrorcontrol.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Toast

import com.example.nv_screen_projection.common.BaseFullScreenActivity
import com.example.nv_screen_projection.common.ResultStatus
import com.example.nv_screen_projection.common.ResultStatus.MirrorControl
import com.example.nv_screen_projection.mirrorcontrol.ControlViewImpl
import com.example.nv_screen_projection.mirrorcontrol.OnItemClickListener
import com.example.nv_screen_projection.utils.LogHelper
import com.torsavel.mobile.base.FTActivityHandler
import com.torsavel.mobile.base.HandlerManager
import com.torsavel.mobile.common.RemoteValues
import com.torsavel.mobile.common.TimeoutLockObject
import com.torsavel.mobile.common.What
import com.torsavel.mobile.sdk.TFFMobileApi

class MirrorControlActivity : BaseFullScreenActivity() {
    /**
     * True for backKeyTime ms after a first back press; a second press in that window stops
     * casting.
     */
    private var backKeyFlag = false
    lateinit var controlViewImpl: ControlViewImpl
    private var backKeyTime = 2000L
    private val handler by lazy {
        Handler()
    }
    /**
     * Reported by finish; stays STOP_CONTROL when the screen closes without stopSelf, for example
     * through onPause.
     */
    private var stopType: Int = MirrorControl.STOP_CONTROL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullscreen()
        // A stop intent on a fresh launch has already called finish, so returning here keeps the
        // lateinit controlViewImpl unset and registers no handler.
        if (parseIntentAndStop()) {
            return
        }
        controlViewImpl = ControlViewImpl(this, layoutInflater)
        // Defaults to true here, but startMirrorControl always puts the extra, with false when the
        // parameter is missing.
        controlViewImpl.isShowControl = intent?.getBooleanExtra("isShowControl", true) ?: true
        controlViewImpl.initView()
        controlViewImpl.controlRootView?.run {
            setContentView(this)
            initView()
            initListener()
        } ?: run {
            // A null root view means there is nothing to show, so the screen stops without
            // registering the handler or starting playback.
            stopSelf(MirrorControl.STOP_CONTROL)
        }
    }

    private fun initView() {
        controlViewImpl.onItemClickListener = object : OnItemClickListener {
            override fun onKeyModeClick(keyMode: Int) {
                when (keyMode) {
                    // keyMode 2 is sent as play mode 0 and 5 as a remote back key; any other value
                    // goes through unchanged as the play mode.
                    2 -> {
                        TFFMobileApi.getInstance().setServerScreenPlayMode(0)
                    }

                    5 -> {
                        TFFMobileApi.getInstance().sendRemoteCmd(RemoteValues.REMOTE_VALUE_KEY_BACK)
                    }

                    else -> {
                        TFFMobileApi.getInstance().setServerScreenPlayMode(keyMode)
                    }
                }
            }

            override fun onStartAppClick(pkg: String) {
                try {
                    // A failure is only printed, so casting keeps running.
                    TFFMobileApi.getInstance().startServerApp(pkg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onSetMarkingPen(penWidth: Int, penColor: Int) {
                // The listener gives width then colour, but the SDK call takes colour then width.
                TFFMobileApi.getInstance().setServerScreenPlayMarkingPen(penColor, penWidth)
            }

            override fun onCloseBtnClick() {
                stopSelf(MirrorControl.STOP_CONTROL)
            }

            override fun onReceiveWh(array: IntArray) {
                // The SDK fills the caller's array in place; the log reads index 0 as width and 1
                // as height, so the array needs two elements.
                TFFMobileApi.getInstance().getReceiverScreenWH(array)
                LogHelper.logI(
                    "ServerScreenRequestHandler",
                    "width is ${array[0]},height is ${array[1]}"
                )
            }
        }
        // With no container, playback is never started and the callback gets neither OK nor FAIL.
        controlViewImpl.llMirrorControlView?.run {
            removeAllViews()
            postDelayed({
                // A screen already left (finish stopped casting) starts none.
                if (isFinishing) return@postDelayed
                // Runs 1000 ms after layout; status 0 maps to OK and anything else to FAIL. The
                // callback is not cleared here, so finish later invokes it again with the stop
                // type.
                val status: Int =
                    TFFMobileApi.getInstance().startServerScreenPlay(this@run)
                LogHelper.logI("mirrorControl", "status is $status")
                if (status == 0) {
                    mirrorControlCallback?.invoke(ResultStatus.OK)
                } else {
                    mirrorControlCallback?.invoke(ResultStatus.FAIL)
                }
            }, 1000L)
        }
    }

    /**
     * Each stop code (STOP_CONTROL or STOP_CONTROL_BY_RECEIVER) is recorded by stopSelf and passed to the callback in finish.
     */
    private val ftActivityHandler =
        object : FTActivityHandler(this) {
            // SERVER_SCREEN_READY is the only listed message that keeps casting; unlisted messages
            // are ignored.
            override fun handleMessage(msg: Message, what: Int) {
                super.handleMessage(msg, what)
                when (what) {
                    What.REQUEST_TIMEOUT -> {
                        // Release whoever is waiting on the timeout lock before stopping
                        synchronized(TimeoutLockObject.getInstance()) {
                            // notify must be called while holding the object's monitor, and it
                            // wakes only one waiting thread.
                            TimeoutLockObject.getInstance().setLockFlag(1)
                            (TimeoutLockObject.getInstance() as java.lang.Object).notify()
                        }
                        stopSelf(MirrorControl.STOP_CONTROL_BY_RECEIVER)
                    }

                    What.PIN_CODE_INPUT_ERROR -> {
                        stopSelf(MirrorControl.STOP_CONTROL)
                    }

                    What.SERVER_SCREEN_READY -> {
                        controlViewImpl.ready()
                    }

                    What.SERVER_SCREEN_STOP -> {
                        stopSelf(MirrorControl.STOP_CONTROL_BY_RECEIVER)
                    }

                    What.SERVER_NOT_ALLOW -> {
                        // This stop is deferred by 3000 ms instead of happening at once.
                        Handler().postDelayed(
                            { stopSelf(MirrorControl.STOP_CONTROL) },
                            3000
                        )
                    }

                    What.MSG_OPEN_SOCKET_FAILED -> {
                        stopSelf(MirrorControl.STOP_CONTROL_BY_RECEIVER)
                    }

                    What.MSG_DISABLE_REMOTE_CONTROL -> {
                        stopSelf(MirrorControl.STOP_CONTROL)
                    }

                    What.STOP_HEARTBIT_TIMEOUT -> {
                        stopSelf(MirrorControl.STOP_CONTROL_BY_RECEIVER)
                    }

                    What.REFUSE_PLAY_BY_LOCK_MODE -> {
                        stopSelf(MirrorControl.STOP_CONTROL)
                    }

                    What.REFUSE_PLAY_BY_MASTER_PAPA_MODE -> {
                        stopSelf(MirrorControl.STOP_CONTROL)
                    }

                    else -> {}
                }
            }
        }

    private fun initListener() {
        // Registered under the key from getClazzHashCode(2); finish removes it by instance.
        HandlerManager.getInstance().addHandler(
            HandlerManager.getInstance()
                .getClazzHashCode(2),
            ftActivityHandler
        )
    }

    companion object {
        /**
         * Static and single: a second start replaces the first caller's callback, and finish sets
         * it to null after its one stop report.
         */
        private var mirrorControlCallback: ((Int) -> Unit)? = null

        fun startMirrorControl(
            context: Context?,
            controlParams: Map<String, Any>?,
            callback: ((Int) -> Unit)? = null
        ) {
            // Set before launching, so it is in place before the screen's delayed playback start
            // reports OK or FAIL.
            mirrorControlCallback = callback
            context?.let {
                val intent = Intent(it, MirrorControlActivity::class.java)
                val showControl = controlParams?.get(
                    "isShowControl"
                ) as Boolean? ?: false
                intent.putExtra("isShowControl", showControl)
                intent.putExtra(EXTRA_IS_STOP, false)
                if (it !is Activity) {
                    // Starting an activity from a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                it.startActivity(intent)
            }
        }

        fun stopMirrorControl(context: Context?) {
            context?.let {
                val intent = Intent(it, MirrorControlActivity::class.java)
                intent.putExtra(EXTRA_IS_STOP, true)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // With SINGLE_TOP, an instance already on top gets onNewIntent; otherwise a new
                // instance starts, sees the flag in onCreate and finishes at once, which still
                // stops playback.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                it.startActivity(intent)
            }
        }

        private const val EXTRA_IS_STOP = "extra_is_stop"
    }

    override fun onResume() {
        super.onResume()
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Landscape is re-imposed on every resume.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground ends the session, so playback stops and the callback gets the
        // current stopType.
        finish()
    }

    override fun onBackPressed() {
        if (backKeyFlag) {
            stopSelf(MirrorControl.STOP_CONTROL)
        } else {
            Toast.makeText(
                this,
                com.torsavel.mobile.R.string.exit_screen_reverse_press_agian, Toast.LENGTH_SHORT
            ).show()
            backKeyFlag = true
            // Clears the flag after backKeyTime, 2000 ms, so a later press shows the toast again.
            handler?.postDelayed({ backKeyFlag = false }, backKeyTime)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent lets parseIntentAndStop read the new stop flag.
        setIntent(intent)
        parseIntentAndStop()
    }

    private fun parseIntentAndStop(): Boolean {
        // Returns true only when the stop flag is true, and by then finish has already run.
        intent?.getBooleanExtra(EXTRA_IS_STOP, false)?.let {
            if (it) {
                stopSelf(MirrorControl.STOP_CONTROL)
                return true
            }
            return false
        }
        return false
    }

    internal fun stopSelf(stopType: Int) {
        // Must be set before finish, because finish reports this field.
        this.stopType = stopType
        finish()
    }

    override fun finish() {
        super.finish()
        // finish can run more than once, for example stopSelf followed by onPause; later runs
        // still call stopServerScreenPlay, but the callback is already null.
        TFFMobileApi.getInstance().stopServerScreenPlay()
        mirrorControlCallback?.invoke(stopType)
        mirrorControlCallback = null
        HandlerManager.getInstance().removeHandler(ftActivityHandler)
    }
}
