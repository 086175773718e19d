/*
 * Receives frame-available callbacks from a SurfaceTexture and ignores them.
 */
package com.torsavel.mobile.component.play;

import android.graphics.SurfaceTexture;

public class PlayFrameListener  implements SurfaceTexture.OnFrameAvailableListener {

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
	}
}
