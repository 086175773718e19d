/*
 * Abstract base that gives subclasses a Surface and two independent reentrant locks; its
 * constructor takes frame rate, bitrate and size arguments.
 */
package com.torsavel.mobile.utils;

import android.view.Surface;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class RenderTarget {
    protected Lock frameLock = new ReentrantLock();
    protected Lock stateLock = new ReentrantLock();
    protected Surface surface;

    public RenderTarget(int fps, int bitrateKpbs, int initSize) {
    }
}
