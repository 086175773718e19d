package com.torsavel.mobile.common;

/** A monitor with a flag: set the flag and notify while holding it. */
public class StopLockObject {
    private static final StopLockObject instance = new StopLockObject();
    private volatile int lockFlag;

    public static StopLockObject getInstance() {
        return instance;
    }

    public int getLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(int lockFlag) {
        this.lockFlag = lockFlag;
    }
}
