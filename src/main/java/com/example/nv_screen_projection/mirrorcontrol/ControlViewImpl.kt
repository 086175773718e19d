/*
 * Builds the control bar shown over a mirrored screen. It inflates the layout, wires the home,
 * back, menu, whiteboard, close and marking-pen buttons, and reports each click. A single keyMode
 * (0 for touch, 1 for mark) decides which buttons are active or shown, and it is pushed to
 * onItemClickListener on every change; modes 3, 4 and 5 are sent only as one-off commands. Call
 * initView first so the binding exists, then ready() once the view is attached. Set the listener
 * before initView, because initialization already sends mode and pen callbacks.
 */
package com.example.nv_screen_projection.mirrorcontrol

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.example.nv_screen_projection.databinding.LayoutServerScreenControlBinding
import com.example.nv_screen_projection.report.ReportHelper
import com.example.nv_screen_projection.utils.LogHelper
import com.torsavel.mobile.common.RemoteValues
import com.torsavel.mobile.sdk.TFFMobileApi

/**
 * context may be null; initView then skips reading the display and keeps the default screenWidth
 * and screenHeight.
 */
class ControlViewImpl(
    private val context: Context?,
    private val layoutInflater: LayoutInflater
) {

    /**
     * Stays null until initView; every access goes through ?., so calls made before initView do
     * nothing.
     */
    private var binding: LayoutServerScreenControlBinding? = null
    /**
     * These hold the activated stroke view and the activated color view, so the next pick can
     * deactivate them and only one of each stays activated.
     */
    private var currentPenStrokeView: View? = null
    private var currentPenColorView: View? = null

    /**
     * Raw screen Y at ACTION_DOWN on the close button, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private var mTouchDownY: Float = 0.0f
    private var mTouchDownViewY: Float = 0.0f

    var onItemClickListener: OnItemClickListener? = null

    /**
     * Used only when context is null; every write below keeps width as the longer side.
     */
    private var screenWidth: Int = 2204
    private var screenHeight: Int = 1014

    private var rightInAnim: Animation? = null
    private var rightOutAnim: Animation? = null

    val controlRootView: View?
        get() = binding?.root
    val llMirrorControlView: LinearLayout?
        get() = binding?.llyoutMirrorControllView
    /**
     * The color is a Long so the literals with 0xFF alpha stay positive; toInt() keeps the low 32
     * bits, giving the signed ARGB int that Android colors use.
     */
    private var currentPenStroke: Int = PEN_STROKE_WIDTH_1
    private var currentPenColor: Long = PEN_COLOR_4

    fun initView() {
        //获取屏幕分辨率
        context?.let {
            val windowManager: WindowManager =
                it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            screenWidth = metrics.widthPixels
            screenHeight = metrics.heightPixels
            // Forces landscape order, so a portrait 1080x2340 display is stored as 2340x1080, both
            // here and in receiverWh.
            if (screenWidth < screenHeight) {
                val tempW = screenWidth
                screenWidth = screenHeight
                screenHeight = tempW
            }
            // receiverWh is written only here; ready() later sends it to the listener unchanged.
            receiverWh[0] = screenWidth
            receiverWh[1] = screenHeight
            LogHelper.logI("mirrorControl", "screenWidth is $screenWidth ,screenHeight is $screenHeight")
        }

        // Must come before the two init calls, which reach every view through binding.
        binding = LayoutServerScreenControlBinding.inflate(layoutInflater)
        initControlView()
        initMarkSettingLayout()
    }

    private fun initMarkSettingLayout() {
        binding?.apply {
            penStroke1.setOnClickListener(SafeClickListener {
                updatePenStroke(it, PEN_STROKE_WIDTH_1)
                ReportHelper.reportMirrorControlMarkClick("stroke_1")
            })
            penStroke2.setOnClickListener(SafeClickListener {
                updatePenStroke(it, PEN_STROKE_WIDTH_2)
                ReportHelper.reportMirrorControlMarkClick("stroke_2")
            })
            penStroke3.setOnClickListener(SafeClickListener {
                updatePenStroke(it, PEN_STROKE_WIDTH_3)
                ReportHelper.reportMirrorControlMarkClick("stroke_3")
            })
            
            // 颜色选择
            penColor1.setOnClickListener(SafeClickListener {
                updatePenColor(it, PEN_COLOR_1)
                ReportHelper.reportMirrorControlMarkClick("color_black")
            })
            penColor2.setOnClickListener(SafeClickListener {
                updatePenColor(it, PEN_COLOR_2)
                ReportHelper.reportMirrorControlMarkClick("color_grey")
            })
            penColor3.setOnClickListener(SafeClickListener {
                updatePenColor(it, PEN_COLOR_3)
                ReportHelper.reportMirrorControlMarkClick("color_white")
            })
            penColor4.setOnClickListener(SafeClickListener {
                updatePenColor(it, PEN_COLOR_4)
                ReportHelper.reportMirrorControlMarkClick("color_red")
            })
            penColor5.setOnClickListener(SafeClickListener {
                updatePenColor(it, PEN_COLOR_5)
                ReportHelper.reportMirrorControlMarkClick("color_yellow")
            })
            penColor6.setOnClickListener(SafeClickListener {
                updatePenColor(it, PEN_COLOR_6)
                ReportHelper.reportMirrorControlMarkClick("color_green")
            })
            penColor7.setOnClickListener(SafeClickListener {
                updatePenColor(it, PEN_COLOR_7)
                ReportHelper.reportMirrorControlMarkClick("color_blue")
            })
            penColor8.setOnClickListener(SafeClickListener {
                updatePenColor(it, PEN_COLOR_8)
                ReportHelper.reportMirrorControlMarkClick("color_purple")
            })
        }

        // Default selection
        updatePenStroke(binding?.penStroke1, PEN_STROKE_WIDTH_1, notify = false)
        // The stroke call above has already set keyMode to 1 and reported it. markModel=false
        // stops this call from setting it again, but notify stays true, so the listener gets
        // onSetMarkingPen(3, PEN_COLOR_4).
        updatePenColor(binding?.penColor4, PEN_COLOR_4, markModel = false)
        // Resets to touch after the defaults are applied, so the bar opens in touch mode; the
        // listener sees modes 1, 1, then 0.
        keyMode = MODE_TOUCH
        updateActionBarStatus()
        onItemClickListener?.onKeyModeClick(keyMode)
    }

    /**
     * Any stroke pick also enters mark mode; notify=false skips only the pen callback, not the
     * mode callback.
     */
    private fun updatePenStroke(view: View?, strokeWidth: Int, notify: Boolean = true) {
        // Deselect previous
        currentPenStrokeView?.isActivated = false
        // Select new
        view?.isActivated = true
        currentPenStrokeView = view
        currentPenStroke = strokeWidth
        
        if (notify) {
            // Sends the new width together with the current color, so stroke and color always
            // reach the listener as a pair.
            onItemClickListener?.onSetMarkingPen(strokeWidth, currentPenColor.toInt())
        }
        keyMode = MODE_MARK
        updateActionBarStatus()
        onItemClickListener?.onKeyModeClick(keyMode)
    }

    /**
     * With markModel=false, keyMode is left unchanged but is still re-sent to the listener.
     */
    private fun updatePenColor(view: View?, color: Long, notify: Boolean = true, markModel: Boolean = true) {
        // Deselect previous
        currentPenColorView?.isActivated = false
        // Select new
        view?.isActivated = true
        currentPenColorView = view
        currentPenColor = color

        if (notify) {
            onItemClickListener?.onSetMarkingPen(currentPenStroke, color.toInt())
        }
        if (markModel) keyMode = MODE_MARK
        updateActionBarStatus()
        onItemClickListener?.onKeyModeClick(keyMode)
    }

    private fun initControlView() {
        binding?.run {
            // Reads isShowControl at call time; ready() runs this method again, so a change made
            // after initView is applied then.
            rightActionGroup?.visibility = if (isShowControl) View.VISIBLE else View.GONE
        }

        // While marking, mode 3 is sent first so marks are removed before the home key (4).
        // keyMode itself stays 1.
        binding?.btnKeyHome?.setOnClickListener(SafeClickListener {
            if (keyMode == MODE_MARK) {
                onItemClickListener?.onKeyModeClick(MODE_REMOVE_MARK)
            }
            onItemClickListener?.onKeyModeClick(MODE_HOME)
            hideMarkPenSettingLayout()
            ReportHelper.reportMirrorControlClick("home")
        })

        // Works like Home: mode 3 is sent first while marking, then mode 5, and keyMode is left
        // unchanged.
        binding?.btnKeyBack?.setOnClickListener(SafeClickListener {
            if (keyMode == MODE_MARK) {
                onItemClickListener?.onKeyModeClick(MODE_REMOVE_MARK)
            }
            onItemClickListener?.onKeyModeClick(MODE_BACK)
            hideMarkPenSettingLayout()
            ReportHelper.reportMirrorControlClick("back")
        })

        // Returns to touch mode without sending mode 3, so no remove-marks command goes out here.
        binding?.btnMarkExit?.setOnClickListener(SafeClickListener {
            keyMode = MODE_TOUCH
            updateActionBarStatus()
            onItemClickListener?.onKeyModeClick(keyMode)
            hideMarkPenSettingLayout()
            ReportHelper.reportMirrorControlMarkClick("exit")
        })

        // Sends mode 3 but leaves keyMode at 1, so marking continues on a cleared surface.
        binding?.btnMarkClear?.setOnClickListener(SafeClickListener {
            onItemClickListener?.onKeyModeClick(MODE_REMOVE_MARK)
            ReportHelper.reportMirrorControlMarkClick("clear")
        })

        // The first press only enters mark mode and leaves the panel closed; later presses in mark
        // mode toggle the pen panel.
        binding?.btnMark?.setOnClickListener(SafeClickListener {
            if (keyMode == MODE_MARK) {
                if (binding?.penColorSelectGroup?.visibility == View.VISIBLE) {
                    hideMarkPenSettingLayout()
                } else {
                    showMarkPenSettingLayout()
                }
            } else {
                keyMode = MODE_MARK
                updateActionBarStatus()
                onItemClickListener?.onKeyModeClick(keyMode)
                ReportHelper.reportMirrorControlClick("mark")
            }
        })

        // Forces touch mode before asking the listener to start the app; unlike the menu button,
        // no mode 3 is sent.
        binding?.btnWhiteBoard?.setOnClickListener(SafeClickListener {
            keyMode = MODE_TOUCH
            updateActionBarStatus()
            onItemClickListener?.onKeyModeClick(keyMode)

            onItemClickListener?.onStartAppClick("com.mphotool.whiteboard")
            hideMarkPenSettingLayout()
            ReportHelper.reportMirrorControlClick("whiteboard")
        })

        binding?.btnMenuOsd?.setOnClickListener(SafeClickListener {
            if (keyMode == MODE_MARK) {
                onItemClickListener?.onKeyModeClick(MODE_REMOVE_MARK)
            }
            keyMode = MODE_TOUCH
            updateActionBarStatus()
            onItemClickListener?.onKeyModeClick(keyMode)

            // A failed remote key is only logged; hiding the panel and reporting still run.
            try {
                TFFMobileApi.getInstance().sendRemoteCmd(RemoteValues.REMOTE_VALUE_KEY_MENU)
            } catch (e: Exception) {
                LogHelper.logE("mirrorControl", "click menu btn", e)
            }
            hideMarkPenSettingLayout()
            ReportHelper.reportMirrorControlClick("menu")
        })

        binding?.btnClose?.apply {

            // Returning true for every event consumes them, so the button gets no normal click and
            // close fires only through the ACTION_UP check below.
            setOnTouchListener { _, event ->
                val rawY = event.rawY
                LogHelper.logI("mirrorControl", "rawY is $rawY ,mTouchDownY is $mTouchDownY")
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    mTouchDownY = rawY
                    mTouchDownViewY = event.y
                } else if (event.actionMasked == MotionEvent.ACTION_MOVE && Math.abs(rawY - mTouchDownY) > 10.0f) {

                } else if (event.actionMasked == MotionEvent.ACTION_UP && Math.abs(rawY - mTouchDownY) <= 8.0f) {
                    // Tap test: a press at rawY 500 released at 506 gives 6 ≤ 8 and closes; a
                    // release at 520 does nothing. ACTION_MOVE is ignored.
                    onItemClickListener?.onCloseBtnClick()
                    ReportHelper.reportMirrorControlClick("stop")
                }
                true
            }
        }
    }

    /**
     * Initialized during construction with the other properties, so it is already 0 before any
     * method runs.
     */
    private var keyMode = MODE_TOUCH

    private fun showMarkPenSettingLayout() {
        // The early return makes show and hide idempotent; hide uses the same guard.
        if (binding?.penColorSelectGroup?.visibility == View.VISIBLE) return
        binding?.penColorSelectGroup?.visibility = View.VISIBLE
    }

    private fun hideMarkPenSettingLayout() {
        if (binding?.penColorSelectGroup?.visibility != View.VISIBLE) return
        binding?.penColorSelectGroup?.visibility = View.GONE
    }

    private fun updateActionBarStatus() {
        // The clear and exit buttons are visible only in mark mode.
        binding?.btnMark?.isActivated = keyMode == MODE_MARK
        if (keyMode == MODE_MARK) {
            binding?.btnMarkClear?.visibility = View.VISIBLE
            binding?.btnMarkExit?.visibility = View.VISIBLE
        } else {
            binding?.btnMarkClear?.visibility = View.GONE
            binding?.btnMarkExit?.visibility = View.GONE
        }
    }


    /**
     * Read only by initControlView; set it before ready()'s posted block runs for the change to
     * show.
     */
    var isShowControl: Boolean = true

    private val receiverWh = intArrayOf(0, 0)

    private fun initAnimation() {
        // Loads only when either animation is missing, so repeated calls reuse the same Animation
        // objects.
        if (rightInAnim == null || rightOutAnim == null) {
            rightInAnim = AnimationUtils.loadAnimation(context, com.torsavel.mobile.R.anim.right_in)
            rightOutAnim = AnimationUtils.loadAnimation(context, com.torsavel.mobile.R.anim.right_out)
        }
    }

    fun ready() {
        keyMode = MODE_TOUCH
        updateActionBarStatus()
        onItemClickListener?.onKeyModeClick(keyMode)
        binding?.llyoutMirrorControllView?.run {
            // Any touch on the mirror area closes the pen panel and is consumed there.
            setOnTouchListener { _, _ ->
                hideMarkPenSettingLayout()
                true
            }
            // post defers the work until after layout, so the measured sizes are set; the ?:
            // fallback keeps the old values if binding is null.
            post {
                screenWidth = binding?.llyoutMirrorControllView?.measuredWidth ?: screenWidth
                screenHeight = binding?.llyoutMirrorControllView?.measuredHeight ?: screenHeight
                if (screenWidth < screenHeight) {
                    val tempW = screenWidth
                    screenWidth = screenHeight
                    screenHeight = tempW
                }
                LogHelper.logI(
                    "mirrorControl",
                    "after screenWidth is $screenWidth ,screenHeight is $screenHeight"
                )

                // receiverWh still holds the display size captured in initView; the measured
                // values only update screenWidth and screenHeight.
                onItemClickListener?.onReceiveWh(receiverWh)
                LogHelper.logI(
                    "mirrorControl",
                    "after receiverWh is ${receiverWh[0]} , ${receiverWh[1]}"
                )
                // The second run re-applies isShowControl and replaces every listener with an
                // equivalent one.
                initControlView()
            }
        }
    }

    /**
     * Modes 0 and 1 are the only values stored in keyMode; 3, 4 and 5 are sent once per click.
     * Stroke widths go to onSetMarkingPen as they are.
     */
    companion object {
        private const val MODE_BACK = 5
        private const val MODE_HOME = 4
        private const val MODE_MARK = 1
        private const val MODE_REMOVE_MARK = 3
        private const val MODE_TOUCH = 0
        private const val PEN_COLOR_1 = 0xFF000000
        private const val PEN_COLOR_2 = 0xFFBFBFBF
        private const val PEN_COLOR_3 = 0xFFFFFFFF
        private const val PEN_COLOR_4 = 0xFFE93324
        private const val PEN_COLOR_5 = 0xFFF4DC00
        private const val PEN_COLOR_6 = 0xFF46ED13
        private const val PEN_COLOR_7 = 0xFF2338F1
        private const val PEN_COLOR_8 = 0xFFAE4CFB
        private const val PEN_STROKE_WIDTH_1 = 3
        private const val PEN_STROKE_WIDTH_2 = 6
        private const val PEN_STROKE_WIDTH_3 = 9
    }
}
