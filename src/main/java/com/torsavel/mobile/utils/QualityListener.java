/*
 * Callback contract for reporting changes to output size, frame rate and bitrate.
 */
package com.torsavel.mobile.utils;

public interface QualityListener {
    void onSizeChanged(int width, int height);

    void onFrameRateChanged(int oldFR, int newFR);

    void onBitrateChanged(int oldBitrate, int newBitrate);
}
