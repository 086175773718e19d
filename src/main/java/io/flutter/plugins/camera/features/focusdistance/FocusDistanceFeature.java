/*
 * Camera feature that holds a focus distance, writes it into every capture request builder, and
 * reports lens focus limits from the camera properties.
 */
package io.flutter.plugins.camera.features.focusdistance;

import android.hardware.camera2.CaptureRequest;

import io.flutter.plugins.camera.CameraProperties;
import io.flutter.plugins.camera.features.CameraFeature;

public class FocusDistanceFeature extends CameraFeature<Float> {
    /**
     * Camera2 expresses LENS_FOCUS_DISTANCE in diopters, so the default 0.0f requests focus at
     * infinity.
     */
    private float currentSetting = 0.0f;

    public FocusDistanceFeature(CameraProperties cameraProperties) {
        super(cameraProperties);
    }

    public String getDebugName() {
        return "FocusDistanceFeature";
    }

    public Float getValue() {
        return currentSetting;
    }

    public void setValue(Float value) {
        this.currentSetting = value;
    }

    /**
     * Always true, so updateBuilder never skips the write.
     */
    public boolean checkIsSupported() {
        return true;
    }

    public void updateBuilder(CaptureRequest.Builder requestBuilder) {
        if (!checkIsSupported()) {
            return;
        }
        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, currentSetting);
    }

    public float getFocusDistanceMin() {
        return cameraProperties.getLensInfoMinimumFocusDistance();
    }

    public float getFocusDistanceMax() {
        return cameraProperties.getLensInfoHyperFocalDistance();
    }
}
