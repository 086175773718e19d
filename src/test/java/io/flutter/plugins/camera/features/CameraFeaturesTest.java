/*
 * Checks two camera features built on a CameraProperties that reads straight from
 * Robolectric-shadowed CameraCharacteristics. Each test sets characteristics, builds the feature,
 * sets a value, lets it write into a fresh CaptureRequest.Builder, then reads back the value, the
 * builder key and the min and max bounds. The sensitivity test builds its feature before any range
 * exists and sets the range afterwards, so it expects bounds of 0 first and the later range next.
 */
package io.flutter.plugins.camera.features;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.util.Range;
import io.flutter.plugins.camera.CameraProperties;
import io.flutter.plugins.camera.features.focusdistance.FocusDistanceFeature;
import io.flutter.plugins.camera.features.sensitivity.SensitivityFeature;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class CameraFeaturesTest {
    /** What the camera plugin hands in: properties read from the camera's characteristics. */
    static CameraProperties properties(CameraCharacteristics c) {
        // Each getter calls c.get at call time, so a key set on the shadow after the feature is
        // built is still seen.
        return new CameraProperties() {
            public Float getLensInfoMinimumFocusDistance() { return c.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE); }
            public Float getLensInfoHyperFocalDistance() { return c.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE); }
            public Range<Integer> getSensitivityRange() { return c.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE); }
        };
    }

    static CaptureRequest.Builder builder() {
        // Built directly on empty native metadata, so no camera device is needed and every key
        // starts unset.
        return new CaptureRequest.Builder(new CameraMetadataNative(), false, -1, "0", null);
    }

    @Test
    public void focusDistanceIsKeptWrittenAndBounded() {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Minimum 10 and hyperfocal 0.5 are expected back as min 10 and max 0.5, not swapped.
        shadowOf(c).set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        shadowOf(c).set(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE, 0.5f);
        FocusDistanceFeature feature = new FocusDistanceFeature(properties(c));
        feature.setValue(2.5f);
        CaptureRequest.Builder builder = builder();
        feature.updateBuilder(builder);
        assertEquals(2.5f, feature.getValue(), 0f);
        assertEquals(2.5f, builder.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0f);
        assertEquals(10f, feature.getFocusDistanceMin(), 0f);
        assertEquals(0.5f, feature.getFocusDistanceMax(), 0f);
    }

    @Test
    public void sensitivityIsKeptWrittenAndBoundedOrZeroWithoutRange() {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        SensitivityFeature feature = new SensitivityFeature(properties(c));
        // No sensitivity range is set yet, so both bounds are expected to be 0.
        assertEquals(0, feature.getSensitivityMin());
        assertEquals(0, feature.getSensitivityMax());
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        feature.setValue(400);
        CaptureRequest.Builder builder = builder();
        feature.updateBuilder(builder);
        assertEquals(400, (int) feature.getValue());
        assertEquals(400, (int) builder.get(CaptureRequest.SENSOR_SENSITIVITY));
        assertEquals(100, feature.getSensitivityMin());
        assertEquals(3200, feature.getSensitivityMax());
    }
}
