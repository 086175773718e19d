// Stand-in for the Flutter camera plugin's io.flutter.plugins.camera.CameraProperties (the camera plugin is on no registry here).
package io.flutter.plugins.camera;

import android.util.Range;

public interface CameraProperties {
    Float getLensInfoMinimumFocusDistance();

    Float getLensInfoHyperFocalDistance();

    Range<Integer> getSensitivityRange();
}
