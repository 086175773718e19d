/*
 * Adapts a bitrate to a polled measurement. start() launches a daemon Timer that reads statsSource
 * every 300 ms and passes each value to adjustBitrate. adjustBitrate adds the value to a signed
 * history window and maps it to a bitrate step, where 0 lets the bitrate climb and larger values
 * cut harder. It then bounds the result by a 200000 floor and the configured maximum, and tells
 * the BitrateListener when the bitrate moves. Only start() resets fps and the maximum.
 */
package com.torsavel.mobile.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedController {

    private int initialFps = 20;
    private int maxBitrate = 3000000;
    private int fps = 20;
    private int bitrate = 3000000;
    private Timer timer;
    private final ValueProvider statsSource;
    private final BitrateListener listener;
    /**
     * Window of up to nine samples. Each sample is its value prefixed by '-' if it fell below the
     * previous sample, otherwise '+'; the first sample is always '+'.
     */
    List<String> history = new ArrayList<>();

    /**
     * Ceiling of the mean of the samples, skipping each sign character; e.g. +3, -1, +2 gives
     * ceil(6/3) = 2. Callers use it only once the window holds 5 or more entries.
     */
    private int average(List<String> history) {
        int sum = 0;
        for (String speed : history) {
            sum += Integer.parseInt(speed.substring(1));
        }
        return (int) Math.ceil((double) sum / history.size());
    }

    /**
     * Requires a non-empty history because it reads the number in the last entry; a sample equal
     * to the previous one is marked '+'.
     */
    private void recordSample(int curSpeed) {
        int lastSpeed = Integer.parseInt(history.get(history.size() - 1).substring(1));
        if (lastSpeed > curSpeed) {
            history.add("-" + curSpeed);
        } else {
            history.add("+" + curSpeed);
        }
    }

    static void adjustBitrate(SpeedController instance, int value) {
        boolean hasPackageLoss = false;
        boolean shouldChangeBitrate = false;
        int curBitrate = instance.bitrate;
        int curFps = instance.fps;
        int bitrateDelta = 0;
        // With eight entries and more than two falling samples, a value above the window average
        // is lowered to that average, damping a single spike.
        if (instance.history.size() == 8) {
            int count = 0;
            for (String s : instance.history) {
                if (s.substring(0, 1).equals("-")) {
                    count++;
                }
            }
            if (count > 2 && instance.average(instance.history) < value) {
                value = instance.average(instance.history);
            }
        }
        // Appends the sample; once nine entries exist the oldest is dropped first, so the window
        // stays at nine.
        if (instance.history.size() < 9) {
            if (instance.history.size() == 0) {
                instance.history.add("+" + value);
            } else {
                instance.recordSample(value);
            }
        } else {
            instance.history.remove(0);
            instance.recordSample(value);
        }

        // Values 0 and 1 are the growth path. With value 0 below the maximum, the step scales with
        // fps: at 20 fps and above two thirds of max it is (20/5)*2000 = 8000, otherwise
        // (20/5)*8000 = 32000. In the remaining cases the bitrate drops by a fifth of max when it
        // sits above 80% of max.
        if (value < 2) {
            if (curBitrate != instance.maxBitrate && value == 0) {
                if (curBitrate > instance.maxBitrate * 2 / 3) {
                    bitrateDelta = (instance.fps / 5) * 2000;
                } else if (curBitrate > instance.maxBitrate) {
                    bitrateDelta = (instance.fps / 5) * 4000;
                } else {
                    bitrateDelta = (instance.fps / 5) * 8000;
                }
            } else if (curBitrate > instance.maxBitrate * 8 / 10) {
                bitrateDelta = -instance.maxBitrate * 2 / 10;
            }
        } else {
            if (value < 5) {
                // Value 2 cuts only above half of max, while 3 and 4 always cut; e.g. 3 gives
                // -60000.
                if (curBitrate > instance.maxBitrate / 2 || value > 2) {
                    bitrateDelta = -value * 20000;
                }
            } else if (value < 10) {
                bitrateDelta = -value * 30000;
            } else if (value < 25) {
                // E.g. value 12 at 20 fps gives -200000 - (12 - 4) * 15000 = -320000.
                bitrateDelta = -200000 - (value - instance.fps / 5) * 15000;
            } else {
                // From 25 up, the cut is value*16000 + 80000 when value*16000 alone keeps the
                // bitrate above 200000; e.g. 30 at 1000000 gives 440000. Otherwise the step
                // targets exactly 200000.
                if (curBitrate >  200000) {
                    if (curBitrate - value * 16000 > 200000) {
                        bitrateDelta = -value * 16000 - 80000;
                    } else {
                        bitrateDelta = 200000 - curBitrate;
                    }
                }
                // hasPackageLoss is raised only in this branch, and only when at least five
                // samples average above 80.
                if (instance.history.size() >= 5) {
                    if (instance.average(instance.history) > 80) {
                        hasPackageLoss = true;
                    }
                }
            }
        }
        // A result at or above max is clamped to max and is reported only if the bitrate was not
        // already max. A result of 200000 or less leaves the bitrate unchanged and unreported.
        int result = curBitrate + bitrateDelta;
        if (bitrateDelta == 0) {
            shouldChangeBitrate = false;
        } else if (result >= instance.maxBitrate) {
            if (curBitrate != instance.maxBitrate) {
                curBitrate = instance.maxBitrate;
                instance.bitrate = curBitrate;
                shouldChangeBitrate = true;
            } else {
                shouldChangeBitrate = false;
            }
        } else if (result > 200000) {
            shouldChangeBitrate = true;
            curBitrate = result;
            instance.bitrate = result;
        }
        if (bitrateDelta != 0) {
            Log.d("e", "curBitrate: " + curBitrate + " curFps: " + curFps + " loss: " + hasPackageLoss);
        }
        if (shouldChangeBitrate) {
            // fps is passed through as set by start(); nothing here alters it.
            instance.listener.onBitrateChanged(curBitrate, curFps, hasPackageLoss);
        }
    }

    /**
     * Cancels any running timer before resetting fps and bitrate, so a restart does not leave two
     * timers adjusting the same fields. The bitrate restarts at the new maximum, and the sample
     * history is not cleared.
     */
    public void start(int fps, int bitrate) {
        synchronized (this) {
            if (timer != null) {
                synchronized (this) {
                    if (timer != null) {
                        timer.cancel();
                        this.timer = null;
                    }
                }
            }
            this.initialFps = fps;
            this.maxBitrate = bitrate;
            this.fps = fps;
            this.bitrate = maxBitrate;
            timer = new Timer("SpeedControllerService", true);
            // The first poll runs after 300 ms and then every 300 ms. Catching every throwable
            // keeps a failing poll or adjustment from ending the Timer's thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        SpeedController.adjustBitrate(SpeedController.this, statsSource.getValue());
                    } catch (Throwable exception) {
                        Log.e("e", "SpeedControllerService exception");
                    }
                }
            }, 300, 300);
        }
    }

    public SpeedController(ValueProvider statsSource, BitrateListener listener) {
        this.statsSource = statsSource;
        this.listener = listener;
    }

    /**
     * Synchronized with start() so cancelling cannot interleave with timer replacement; does
     * nothing when no timer is running.
     */
    synchronized public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public interface BitrateListener {
        void onBitrateChanged(int bitrate, int fps, boolean hasPackageLoss);
    }
}
