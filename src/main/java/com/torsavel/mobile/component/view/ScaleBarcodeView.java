/*
 * A barcode camera view that adds pinch zoom and a double-tap zoom toggle, consuming every touch
 * event itself. Zoom changes go through the camera instance's parameter callback, which hands over
 * the current Camera.Parameters, lets the static helpers adjust the zoom and returns them.
 * Pinching moves the zoom one step per move event in the direction the fingers spread, measured
 * against the distance stored at the previous step; two taps within 300 ms jump between maximum
 * zoom and a low level.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;

public class ScaleBarcodeView extends BarcodeView {
    /**
     * Baseline for pinch direction: set when a second finger goes down and replaced by zoomByPinch
     * after each step.
     */
    private float lastPinchDistance = 0;
    private int tapCount = 0;
    private Handler tapHandler;

    public ScaleBarcodeView(Context context) {
        super(context);
        tapHandler = new Handler();
    }

    public ScaleBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapHandler = new Handler();
    }

    public ScaleBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tapHandler = new Handler();
    }

    /**
     * Straight-line distance between the first two pointers; callers must ensure at least two are
     * present.
     */
    private float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int action = event.getAction();
        if (event.getPointerCount() > 1) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                lastPinchDistance = getPinchDistance(event);
            } else if (action == MotionEvent.ACTION_MOVE) {
                // With no camera instance the pinch step is dropped.
                CameraInstance cameraInstance = getCameraInstance();
                if (cameraInstance != null) {
                    // The framework recycles the event once this returns; the camera thread reads a copy.
                    final MotionEvent moved = MotionEvent.obtain(event);
                    cameraInstance.changeCameraParameters(new CameraParametersCallback() {
                        @Override
                        public Camera.Parameters changeCameraParameters(Camera.Parameters parameters) {
                            zoomByPinch(ScaleBarcodeView.this, moved, parameters);
                            moved.recycle();
                            return parameters;
                        }
                    });
                }
            }
        } else if (event.getPointerCount() == 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Each down posts its own 300 ms check; the first to run decides, then removes
                // every pending check and resets the count. Downs at 0 ms and 150 ms give a count
                // of 2 at 300 ms and toggle the zoom; a lone tap sees 1 and three quick taps see
                // 3, and neither changes anything.
                tapCount++;
                tapHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tapCount == 2) {
                            final CameraInstance cameraInstance = getCameraInstance();
                            if (cameraInstance != null) {
                                cameraInstance.changeCameraParameters(new CameraParametersCallback() {
                                    @Override
                                    public Camera.Parameters changeCameraParameters(Camera.Parameters parameters) {
                                        toggleZoom(ScaleBarcodeView.this, parameters);
                                        return parameters;
                                    }
                                });
                            }
                        }
                        tapHandler.removeCallbacksAndMessages(null);
                        tapCount = 0;
                    }
                }, 300);
            }
        }
        // Returning true for every event means BarcodeView's own touch handling is never reached.
        return true;
    }

    static void zoomByPinch(ScaleBarcodeView scaleBarcodeView, MotionEvent event, Camera.Parameters parameters) {
        int maxZoom = parameters.getMaxZoom();
        int currentZoom = parameters.getZoom();
        float newDist = scaleBarcodeView.getPinchDistance(event);
        // One step per event however far the fingers moved: with a 200 px baseline, a new distance
        // of 230 px raises zoom 5 to 6, capped at getMaxZoom; an equal distance leaves zoom
        // unchanged.
        if (newDist > scaleBarcodeView.lastPinchDistance) { // 放大
            if (currentZoom < maxZoom) {
                currentZoom++;
            }
        } else if (newDist < scaleBarcodeView.lastPinchDistance) { // 缩小
            if (currentZoom > 0) {
                currentZoom--;
            }
        }

        scaleBarcodeView.lastPinchDistance = newDist;
        parameters.setZoom(currentZoom);
    }

    static void toggleZoom(ScaleBarcodeView scaleBarcodeView, Camera.Parameters parameters) {
        int maxZoom = parameters.getMaxZoom();
        int currentZoom = parameters.getZoom();
        // Integer half of the maximum picks the direction: with a maximum of 30, zoom 10 jumps to
        // 30 and zoom 15 or more drops to 1.
        if (currentZoom < maxZoom / 2) { // 放大
            currentZoom = maxZoom;
        } else { // 缩小
            currentZoom = 1;
        }
        parameters.setZoom(currentZoom);
    }
}
