/*
 * Turns a round key-pad image into five touch areas, a centre circle and four quarter wedges, and
 * reports which one was pressed. onSizeChanged rebuilds each area's Region from the current size.
 * onTouchEvent records the area under ACTION_DOWN and shows that area's highlight drawable. On
 * ACTION_UP it restores the neutral background and passes the recorded area to
 * onRemoteKeyClickListener. Touches before the first size change hit only empty regions and
 * resolve to AREA_NONE.
 */
package com.example.nv_screen_projection.remotecontrol.view

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

import com.example.nv_screen_projection.R
import com.example.nv_screen_projection.databinding.LayoutKeyPadBinding

import kotlin.math.cos
import kotlin.math.sin

class ControlKeyPadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    /**
     * Area codes handed to the listener and used as keys into actionAreaDrawableMap.
     */
    companion object {
        const val AREA_NONE = 0
        const val AREA_TOP = 1
        const val AREA_RIGHT = 2
        const val AREA_BOTTOM = 3
        const val AREA_LEFT = 4
        const val AREA_CENTER = 5
    }

    /**
     * Fraction of the pad radius covered by the centre button: in a 200px square view cr is 100,
     * so the centre circle has radius 57.
     */
    private val centerRatio = 0.57f

    private val binding: LayoutKeyPadBinding by lazy { LayoutKeyPadBinding.inflate(LayoutInflater.from(context), this) }

    private val actionAreaDrawableMap by lazy { HashMap<Int, Int>() }

    private val centerRegion by lazy { Region() }

    private val leftRegion by lazy { Region() }

    private val topRegion by lazy { Region() }

    private val rightRegion by lazy { Region() }

    private val bottomRegion by lazy { Region() }

    /**
     * Area found on the last ACTION_DOWN. ACTION_UP reports this area rather than where the finger
     * lifted, so sliding off a wedge still clicks the one first pressed.
     */
    private var actionDownArea = AREA_NONE

    var onRemoteKeyClickListener: OnRemoteKeyClickListener? = null

    init {
        actionAreaDrawableMap[AREA_NONE] = R.drawable.bg_key_area_none
        actionAreaDrawableMap[AREA_CENTER] = R.drawable.bg_key_area_center
        actionAreaDrawableMap[AREA_LEFT] = R.drawable.bg_key_area_left
        actionAreaDrawableMap[AREA_TOP] = R.drawable.bg_key_area_top
        actionAreaDrawableMap[AREA_RIGHT] = R.drawable.bg_key_area_right
        actionAreaDrawableMap[AREA_BOTTOM] = R.drawable.bg_key_area_bottom
        // Sets the neutral background at start-up; this also calls the listener with AREA_NONE,
        // but the listener is still null at this point.
        onActionUp(AREA_NONE)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Radius of the largest circle centred in the view; a 300x200 view gives cr 100 centred at
        // (150,100).
        val cr = w.coerceAtMost(h)/2F
        val cx = w/2F
        val cy = h/2F

        val centerPath = Path()
        val centerRadius = cr * centerRatio
        centerPath.addCircle(cx, cy, centerRadius, Path.Direction.CW)
        // The clip region is the circle's bounding box, truncated to ints.
        centerRegion.setPath(centerPath, Region((cx-centerRadius).toInt(), (cy-centerRadius).toInt(), (cx+centerRadius).toInt(), (cy+centerRadius).toInt()))

        val oval = RectF(cx - cr, cy - cr, cx + cr, cy + cr)

        // Angles grow clockwise from the positive x-axis because screen y points down. The wedge
        // built from 45 to 135 degrees therefore lies below the centre and becomes bottomRegion.
        val topStart = getPointInCircle(cx, cy, cr, 45F)
        val rightStart = getPointInCircle(cx, cy, cr, 135F)
        val bottomStart = getPointInCircle(cx, cy, cr, 225F)
        val leftStart = getPointInCircle(cx, cy, cr, 315F)

        val arcPath = Path()
        arcPath.moveTo(cx, cy)
        arcPath.lineTo(topStart.x, topStart.y)
        // addArc opens a new contour at the arc's start, so the preceding line adds no area. The
        // wedge comes from the arc, the line back to the centre and close().
        arcPath.addArc(oval, 45F, 90F)
        arcPath.lineTo(cx, cy)
        arcPath.close()
        val rect = RectF()
        // Bounds are recomputed for each wedge so its clip region matches its extent; rect is
        // reused for all four.
        arcPath.computeBounds(rect, true)
        bottomRegion.setPath(arcPath, Region(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt()))

        arcPath.reset()
        arcPath.moveTo(cx, cy)
        arcPath.lineTo(rightStart.x, rightStart.y)
        arcPath.addArc(oval, 135F, 90F)
        arcPath.lineTo(cx, cy)
        arcPath.close()
        arcPath.computeBounds(rect, true)
        leftRegion.setPath(arcPath, Region(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt()))

        arcPath.reset()
        arcPath.moveTo(cx, cy)
        arcPath.lineTo(bottomStart.x, bottomStart.y)
        arcPath.addArc(oval, 225F, 90F)
        arcPath.lineTo(cx, cy)
        arcPath.close()
        arcPath.computeBounds(rect, true)
        topRegion.setPath(arcPath, Region(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt()))

        arcPath.reset()
        arcPath.moveTo(cx, cy)
        arcPath.lineTo(leftStart.x, leftStart.y)
        arcPath.addArc(oval, 315F, 90F)
        arcPath.lineTo(cx, cy)
        arcPath.close()
        arcPath.computeBounds(rect, true)
        rightRegion.setPath(arcPath, Region(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt()))

    }

    private fun getPointInCircle(cx: Float, cy: Float, cr: Float, angle: Float): PointF {
        // angle in degrees, converted with 3.14 as pi
        val radians = angle * 3.14 / 180
        val cos = cos(radians).toFloat()
        val sin = sin(radians).toFloat()
        // Returns the point at that angle on the circle; 90 gives roughly (cx, cy+cr), straight
        // below the centre.
        return PointF(cx + cos*cr, cy + cr*sin)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event is consumed with no effect.
        event ?: return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                actionDownArea = getActionArea(event.x, event.y)
                onActionDown(actionDownArea)
            }
            MotionEvent.ACTION_UP -> onActionUp(actionDownArea)
        }
        // Returning true for every event, ACTION_DOWN included, keeps the following ACTION_UP
        // coming to this view.
        return true
    }

    private fun onActionDown(actionDownArea: Int) {
        // An area code with no entry in the map falls back to the neutral drawable.
        binding.keyLayoutBg.setImageResource(actionAreaDrawableMap[actionDownArea] ?: R.drawable.bg_key_area_none)
    }

    private fun onActionUp(actionDownArea: Int) {
        binding.keyLayoutBg.setImageResource(actionAreaDrawableMap[AREA_NONE] ?: R.drawable.bg_key_area_none)
        // Fires on every release, including AREA_NONE when the press missed all the regions, so
        // listeners must ignore that code themselves.
        onRemoteKeyClickListener?.onRemoteKeyClick(actionDownArea)
    }

    private fun getActionArea(x: Float, y: Float): Int {
        return when {
            // The centre is checked first because the circle overlaps all four wedges; a point
            // inside it would otherwise also match a wedge.
            centerRegion.contains(x.toInt(), y.toInt()) -> AREA_CENTER
            leftRegion.contains(x.toInt(), y.toInt()) -> AREA_LEFT
            topRegion.contains(x.toInt(), y.toInt()) -> AREA_TOP
            rightRegion.contains(x.toInt(), y.toInt()) -> AREA_RIGHT
            bottomRegion.contains(x.toInt(), y.toInt()) -> AREA_BOTTOM
            else -> AREA_NONE
        }
    }

}
