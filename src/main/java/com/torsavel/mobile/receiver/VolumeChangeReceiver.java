/*
 * Listens for volume-change broadcasts. For the music stream, it logs the new volume and whether
 * it went down since the previous broadcast this receiver saw; other streams are only logged.
 */
package com.torsavel.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

public class VolumeChangeReceiver extends BroadcastReceiver {

    private static final String logTag = VolumeChangeReceiver.class.getSimpleName();
    /**
     * Per-instance memory of the last music volume, starting at 0, so the first broadcast is
     * compared against 0.
     */
    private int lastVolume = 0;

    public VolumeChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            if (AudioManager.STREAM_MUSIC == streamType) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                boolean vol_down = false;
                // Counts as down when the volume fell, or when it is 0 and stays 0: 5 to 3 is
                // down, 0 to 0 is down, and 3 to 5 is not.
                if (lastVolume > curVolume || (lastVolume >= curVolume && curVolume == 0)) {
                    vol_down = true;
                }
                lastVolume = curVolume;
                Log.i(logTag, "receiver action=" + action + ", streamType=" + streamType + ", curVolume=" + curVolume + ", vol_down=" + vol_down);
            } else {
                Log.d(logTag, "receiver action=" + action + ", streamType=" + streamType + ", curVolume=0");
            }
        }
    }
}
