package com.torsavel.mobile.common;

/** A monitor with a flag: set the flag and notify while holding it. */
public class TimeoutLockObject {
    private static final TimeoutLockObject instance = new TimeoutLockObject();
    private volatile int lockFlag;

    public static TimeoutLockObject getInstance() {
        return instance;
    }

    public int getLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(int lockFlag) {
        this.lockFlag = lockFlag;
    }
}
