package com.torsavel.mobile.component.play;

/** The mirror recording thread's shared flags (the thread itself is not written yet). */
public class VideoRecordThread {
    public static volatile int pauseFlag = 0;
    public static volatile boolean isResolutionChanged = false;
    public static volatile int screenLockState = 0;
}
