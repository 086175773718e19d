/*
 * Keeps a small mirroring-status button floating over other apps and, when it is tapped, a
 * full-screen overlay whose card offers to stop mirroring. FloatButtonViewModel drives the
 * service: isShowSuspendWindow adds or removes the button window, isVisible shows or hides it, and
 * a stop tap posts isStopMirror for observers to act on. The button and the overlay take turns on
 * screen. Opening the overlay hides the button once the card has slid in, and hideRunnable slides
 * the card out, removes the overlay and brings the button back.
 */
package com.example.nv_screen_projection.floatbutton

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.lifecycle.LifecycleService
import com.example.nv_screen_projection.R
import com.example.nv_screen_projection.common.CommonObject
import com.example.nv_screen_projection.common.view.ConfirmSystemDialog
import com.example.nv_screen_projection.report.ReportHelper
import com.example.nv_screen_projection.utils.Utils

class FloatButtonService : LifecycleService() {

    lateinit var windowManager: WindowManager
    var floatRootView: View? = null
    var floatExpandView: View? = null
    private var floatLayoutParam: WindowManager.LayoutParams? = null
    private var floatExpandLayoutParam: WindowManager.LayoutParams? = null
    /**
     * This is created on first use, from a click or onDestroy on the main thread, so posted hides
     * run on the looper that owns the views.
     */
    private val hideHandler by lazy {
        Handler()
    }
    /**
     * Slides the card out to the right over 120 ms and hides it at once. Only when the animation
     * ends does it remove the overlay window and show the button again. Every tap or timeout that
     * closes the overlay goes through here.
     */
    private val hideRunnable = Runnable {
        floatExpandView?.findViewById<View>(R.id.projection_card)?.let {
            val anim = AnimationUtils.makeOutAnimation(this, true)
            anim.duration = 120
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    windowManager.removeView(floatExpandView)
                    floatRootView?.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
            it.animation = anim
            it.visibility = View.GONE
        }

    }

    override fun onCreate() {
        super.onCreate()
        // The window manager must be set before initView, which reads the display size from it.
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        initView()
        initObserve()
    }

    override fun onDestroy() {
        // The overlays and the pending hide go with the service.
        hideHandler.removeCallbacks(hideRunnable)
        if (floatRootView?.parent != null) {
            windowManager.removeView(floatRootView)
        }
        if (floatExpandView?.parent != null) {
            windowManager.removeView(floatExpandView)
        }
        super.onDestroy()
    }

    private fun initView() {
        floatRootView = LayoutInflater.from(this).inflate(R.layout.activity_float_item, null)
        floatExpandView = LayoutInflater.from(this).inflate(R.layout.activity_float_item_expand,null)
        // A tap on the card restarts the 5 second countdown instead of closing the overlay.
        floatExpandView?.findViewById<View>(R.id.projection_card)?.setOnClickListener {
            hideHandler.removeCallbacks(hideRunnable)
            hideHandler.postDelayed(hideRunnable, 5000)
        }
        // Stop closes the overlay at once and posts true on isStopMirror, leaving the actual stop
        // to its observers.
        floatExpandView?.findViewById<View>(R.id.stop_mirror)?.setOnClickListener {
            hideHandler.removeCallbacks(hideRunnable)
            hideHandler.post(hideRunnable)
            FloatButtonViewModel.isStopMirror.postValue(true)
            ReportHelper.reportMirrorScreenClick("stop")
        }
        // The overlay fills the screen, so a tap anywhere outside the card lands here and closes
        // it right away.
        floatExpandView?.setOnClickListener {
            hideHandler.removeCallbacks(hideRunnable)
            hideHandler.post(hideRunnable)
        }
        floatRootView?.setOnClickListener { showExpandLayout() }
        val displayMetrics  = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        floatLayoutParam =
            WindowManager.LayoutParams().apply {
                // Overlays from Android O on require TYPE_APPLICATION_OVERLAY, and older versions
                // use TYPE_PHONE.
                type = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_PHONE
                } else {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
                format = PixelFormat.RGBA_8888
                // Not focusable, so keys stay with the app below, and not touch modal, so touches
                // outside this small window reach the windows behind it.
                flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                width = Utils.dp2px(this@FloatButtonService, 96)
                height = Utils.dp2px(this@FloatButtonService, 32)
                // With TOP|LEFT gravity, x counts from the left edge, which places the button 16
                // dp from the right and 6 dp from the top. For example, if dp2px gives 2 px per dp
                // on a 1080 px wide screen, x = 1080 - 32 - 192 = 856.
                gravity = Gravity.TOP or Gravity.LEFT
                x = displayMetrics.widthPixels -
                        Utils.dp2px(this@FloatButtonService, 16) - width
                y = Utils.dp2px(this@FloatButtonService, 6)
            }
        // No width or height is set, so the defaults of WindowManager.LayoutParams() make this
        // overlay match the parent on both axes.
        floatExpandLayoutParam =
            WindowManager.LayoutParams().apply {
                type = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_PHONE
                } else {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
                format = PixelFormat.RGBA_8888
                flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            }

        // The touch listener gets the same floatLayoutParam object that showWindow later rewrites.
        floatRootView?.setOnTouchListener(
            ItemViewTouchListener(
                this,
                floatLayoutParam,
                windowManager
            )
        )
    }


    private fun initObserve() {
        // These observers are bound to the service lifecycle and run on the main thread.
        FloatButtonViewModel.isVisible.observe(this) {
            floatRootView?.visibility = if (it) View.VISIBLE else View.GONE
        }
        FloatButtonViewModel.isShowSuspendWindow.observe(this) {
            if (it) showWindow() else {
                // This removes the button only while it is attached, since removeView on a
                // detached view throws.
                if (floatRootView?.windowToken != null) {
                    windowManager.removeView(floatRootView)
                }
            }
        }
    }

    private fun showWindow() {
        // The position is recomputed on every show, so any x and y stored in this shared object
        // are reset to the top right corner for the current screen width.
        floatLayoutParam?.apply {
            width = Utils.dp2px(this@FloatButtonService, 96)
            val displayMetrics  = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            x = displayMetrics.widthPixels -
                    Utils.dp2px(this@FloatButtonService, 16) - width
            y = Utils.dp2px(this@FloatButtonService, 6)
        }
        floatRootView?.findViewById<TextView>(R.id.projection_status)?.text =
            CommonObject.getText("mirroringBtn", "Mirroring")
        // Detaching first lets showWindow run repeatedly, since adding a view that is already
        // attached would throw.
        if (floatRootView?.parent != null) {
            windowManager.removeView(floatRootView)
        }
        windowManager.addView(floatRootView, floatLayoutParam)

    }

    private fun showConfirm(context: Context) {
        val dialog = ConfirmSystemDialog(context)
        dialog.setCancelable(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        } else {
            dialog.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }
        dialog.setContentMsg(CommonObject.getText("stopMirrorTipsMessage"))
        dialog.setCancelBtnText(CommonObject.getText("stopMirrorTipsCancelBtn"))
        dialog.setOkBtnText(CommonObject.getText("stopMirrorTipsOKBtn"))
        dialog.setOkBtnClickListener {
            FloatButtonViewModel.isStopMirror.postValue(true)
            ReportHelper.reportMirrorScreenClick("stop")
            it.dismiss()
        }
        dialog.show()
    }


    private fun showExpandLayout() {
        windowManager.addView(floatExpandView, floatExpandLayoutParam)

        floatExpandView?.findViewById<TextView>(R.id.stop_mirror)?.text =
            CommonObject.getText("stopMirrorBtn", "Stop Mirror")
        floatExpandView?.findViewById<TextView>(R.id.projection_status_mirror)?.text =
            CommonObject.getText("mirroringTips", "Screen Mirroring")
        // The pending hide is cancelled before the slide-in from the right starts. A fresh 5
        // second hide is posted only when the slide-in ends, and the button is hidden at that
        // point.
        floatExpandView?.findViewById<View>(R.id.projection_card)?.let { e ->
            val anim = AnimationUtils.makeInAnimation(this, false)
            anim.duration = 120
            anim.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    hideHandler.postDelayed(hideRunnable, 5000)
                    floatRootView?.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
            e.visibility = View.VISIBLE
            hideHandler.removeCallbacks(hideRunnable)
            e.animation = anim
        }


    }


}
