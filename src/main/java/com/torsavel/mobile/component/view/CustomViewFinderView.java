/*
 * Draws a scanner overlay on the barcode camera preview: a darkened mask around a fixed square
 * window, green corner brackets, and then either the captured result bitmap or a moving gradient
 * scan line with candidate result points. The window is computed once from the display size during
 * construction and is used for all drawing in place of the library's framing rectangles, which
 * only decide whether anything is drawn. Each frame advances the scan line, rotates the parent's
 * point lists and schedules a repaint of the window 16 ms later, so the view keeps animating
 * itself.
 */
package com.torsavel.mobile.component.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.torsavel.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class CustomViewFinderView extends ViewfinderView {

    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Set only by initScanRect during construction and read by every onDraw; later size or
     * rotation changes do not move it.
     */
    private Rect scanRect = null;

    private int cornerColor = getContext().getResources().getColor(R.color.c_a_green);
    /**
     * px，扫描框四个边角的宽度
     */
    private float cornerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

    /**
     * 扫描框边角的大小占扫描框的总大小的占比
     */
    private float cornerLengthRatio = 0.05f;
    /**
     * 软扫描线距离扫描框顶部的偏移量
     */
    private int scanLineOffset = 0;
    /**
     * px，扫描线移动的速度
     */
    private float scanSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

    private float[] gradientStops = {0.f, 0.5f, 1.0f};
    private LinearGradient shaderGradient;
    /**
     * px，软扫描线的宽度
     */
    private float scanLineThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

    private int gradientCenterColor = getContext().getResources().getColor(R.color.c_a_green);
    private int gradientEdgeColor = getContext().getResources().getColor(R.color.c_a_green);

    /**
     * Built from the colour fields' values at construction, so reassigning those fields later does
     * not change this array or the gradient.
     */
    private int[] gradientColors = new int[]{
            gradientEdgeColor,
            gradientCenterColor,
            gradientEdgeColor,
    };

    public CustomViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScanRect();
    }

    private void initScanRect() {
        // The cast requires an Activity context; inflating this view with any other context throws
        // ClassCastException here.
        WindowManager windowManager = ((Activity) getContext()).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // 留出上下和左右的扫描框宽度
        int marginX = screenWidth * 1 / 5; // left
        int marginY = screenHeight * 1 / 4; // top
        // 设置扫描框的位置
        int scannerBarLength = screenWidth * 3 / 5; //扫描框是正方形,单边宽度
        // On a 1080 x 1920 display: marginX 216, marginY 480, side 648, giving (216, 480, 864,
        // 1128); the square is centred horizontally but starts a quarter of the way down.
        scanRect = new Rect(marginX, marginY, scannerBarLength + marginX, scannerBarLength + marginY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        refreshSizes();
        // The drawing uses scanRect, yet both library rectangles must exist; until then nothing is
        // drawn and no repaint is scheduled.
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        Rect scanLineRect = scanRect;

        // The four mask bands tile the canvas around the window: top band down to its top edge,
        // side bands from top to one past the bottom, bottom band from there to the canvas end, so
        // they meet without overlapping.
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // 画扫描框上面的阴影
        canvas.drawRect(0, 0, width, scanLineRect.top, paint);
        // 画扫描框左边的阴影
        canvas.drawRect(0, scanLineRect.top, scanLineRect.left, scanLineRect.bottom + 1, paint);
        // 画扫描框右边的阴影
        canvas.drawRect(scanLineRect.right + 1, scanLineRect.top, width, scanLineRect.bottom + 1, paint);
        // 画扫描框下面的阴影
        canvas.drawRect(0, scanLineRect.bottom + 1, width, height, paint);

        // Each corner is two bars of thickness cornerWidth just outside the window, one along each
        // edge, each cornerLengthRatio of the side long; a 648 px side gives arms of about 32 px.
        paint.setColor(cornerColor);
        canvas.drawRect(scanLineRect.left - cornerWidth, scanLineRect.top - cornerWidth, scanLineRect.left + scanLineRect.width() * cornerLengthRatio, scanLineRect.top, paint);
        canvas.drawRect(scanLineRect.left - cornerWidth, scanLineRect.top, scanLineRect.left, scanLineRect.top + scanLineRect.height() * cornerLengthRatio, paint);

        canvas.drawRect(scanLineRect.right - scanLineRect.width() * cornerLengthRatio, scanLineRect.top - cornerWidth, scanLineRect.right + cornerWidth, scanLineRect.top, paint);
        canvas.drawRect(scanLineRect.right, scanLineRect.top - cornerWidth, scanLineRect.right + cornerWidth, scanLineRect.top + scanLineRect.height() * cornerLengthRatio, paint);

        canvas.drawRect(scanLineRect.left - cornerWidth, scanLineRect.bottom, scanLineRect.left + scanLineRect.width() * cornerLengthRatio, scanLineRect.bottom + cornerWidth, paint);
        canvas.drawRect(scanLineRect.left - cornerWidth, scanLineRect.bottom - scanLineRect.height() * cornerLengthRatio, scanLineRect.left, scanLineRect.bottom, paint);

        canvas.drawRect(scanLineRect.right - scanLineRect.width() * cornerLengthRatio, scanLineRect.bottom, scanLineRect.right + cornerWidth, scanLineRect.bottom + cornerWidth, paint);
        canvas.drawRect(scanLineRect.right, scanLineRect.bottom - scanLineRect.height() * cornerLengthRatio, scanLineRect.right + cornerWidth, scanLineRect.bottom + cornerWidth, paint);

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, scanLineRect, paint);

        } else {
            // 以下代码是扫描框内动态画的，包括扫描线和预览时的圆点
            scanLineOffset += scanSpeed;
            // The compound add truncates the float speed into the int offset. With a 9 px speed
            // and a 648 px window the offset climbs 9, 18, ... 648, then 657 exceeds the height
            // and wraps to 0, so one sweep takes 73 frames.
            if (scanLineOffset > scanLineRect.height()) {
                scanLineOffset = 0;
            }
            // Rebuilt every frame because its y follows the offset; colours run edge, centre, edge
            // across the line at the stops 0, 0.5 and 1.
            shaderGradient = new LinearGradient(scanLineRect.left, scanLineRect.top + scanLineOffset, scanLineRect.right, scanLineRect.top + scanLineOffset, gradientColors, gradientStops, Shader.TileMode.CLAMP);
            paint.setShader(shaderGradient);
            canvas.drawRect(scanLineRect.left, scanLineRect.top + scanLineOffset, scanLineRect.right, scanLineRect.top + scanLineOffset + scanLineThickness, paint);
            // Clearing the shader keeps it off the result-point circles and the next frame's mask.
            paint.setShader(null);

            Rect frame = previewFramingRect;

            // Integer division drops the fraction: a 648 px window over a 500 px preview frame
            // gives a factor of 1.
            int scaleX = scanLineRect.width() / frame.width();
            int scaleY = scanLineRect.height() / frame.height();

            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            int frameLeft = scanLineRect.left;
            int frameTop = scanLineRect.top;

            // New candidates become the previous list and are drawn large while a fresh list
            // collects further points; the previous list is drawn small and faint, and an empty
            // current list clears it so old points vanish a frame later.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new ArrayList<>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frameLeft + point.getX() * scaleX,
                            frameTop + point.getY() * scaleY,
                            6.0f, paint);
                }
            }
            if (currentLast != null) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frameLeft + point.getX() * scaleX,
                            frameTop + point.getY() * scaleY,
                            3.0f, paint);
                }
            }
        }

        // Request another update at the animation interval, but only
        // repaint the laser line,
        // not the entire viewfinder mask.
        postInvalidateDelayed(16L,
                scanLineRect.left,
                scanLineRect.top,
                scanLineRect.right,
                scanLineRect.bottom);
    }
}
