/*
 * Camera feature that holds a sensor sensitivity, writes it into every capture request builder,
 * and reads its bounds from the camera's sensitivity range.
 */
package io.flutter.plugins.camera.features.sensitivity;

import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import io.flutter.plugins.camera.CameraProperties;
import io.flutter.plugins.camera.features.CameraFeature;

public class SensitivityFeature extends CameraFeature<Integer> {
     /**
      * Starts at 0, which is sent as-is until setValue is called.
      */
     private int currentSetting = 0;

     public SensitivityFeature(CameraProperties cameraProperties) {
         super(cameraProperties);
     }

     public String getDebugName() {
         return "SensitivityFeature";
     }

     public Integer getValue() {
         return currentSetting;
     }

     public void setValue(Integer value) {
         this.currentSetting = value;
     }

     /**
      * Always true, so the early return in updateBuilder is never taken.
      */
     public boolean checkIsSupported() {
         return true;
     }

     public void updateBuilder(CaptureRequest.Builder requestBuilder) {
         if (!checkIsSupported()) {
             return;
         }
         requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, currentSetting);
     }

     /**
      * A null range reports 0 for both bounds, so callers see a 0 to 0 range when the camera gives
      * none.
      */
     public long getSensitivityMin() {
         Range<Integer> range = cameraProperties.getSensitivityRange();
         return range == null ? 0 : range.getLower();
     }

     public long getSensitivityMax() {
         Range<Integer> range = cameraProperties.getSensitivityRange();
         return range == null ? 0 : range.getUpper();
     }
}
