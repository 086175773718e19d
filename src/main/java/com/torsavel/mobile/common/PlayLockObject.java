package com.torsavel.mobile.common;

/** A monitor with a flag: set the flag and notify while holding it. */
public class PlayLockObject {
    private static final PlayLockObject instance = new PlayLockObject();
    private volatile int lockFlag;

    public static PlayLockObject getInstance() {
        return instance;
    }

    public int getLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(int lockFlag) {
        this.lockFlag = lockFlag;
    }
}
