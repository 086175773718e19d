/*
 * Lets one thread wait for the reply to a single request while another thread delivers it.
 * putResponse stores the reply and releases the one-count latch that waitResponse blocks on.
 * executeCallback reports the outcome to an optional callback.
 */
package com.torsavel.mobile.file.callback;

import com.torsavel.mobile.file.BaseCmdInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ResponseFuture {
    private final int opaque;
    private final String processChannel;
    private final long timeoutMillis;
    private final ResponseCallback invokeCallback;
    /**
     * Set at construction and used by executeCallback to tell a timeout from an early call.
     */
    private final long beginTimestamp = System.currentTimeMillis();
    private final CountDownLatch countDownLatch = new CountDownLatch(1);
    private final AtomicBoolean callbackCalled = new AtomicBoolean(false);
    private volatile boolean sendRequestOK = true;
    private volatile BaseCmdInfo response;

    public void executeCallback() {
        if (invokeCallback != null) {
            // The callback runs at most once
            if (this.callbackCalled.compareAndSet(false, true)) {
                if (response != null) {
                    invokeCallback.onResult(response.result, null);
                } else {
                    // With no response, the code depends on elapsed time. With timeoutMillis 6000,
                    // a callback run 7000 ms after construction gets 1002, and one run after 3000
                    // ms gets 1000.
                    if ((System.currentTimeMillis() - beginTimestamp) > timeoutMillis) {
                        invokeCallback.onResult(1002, null);
                    } else {
                        invokeCallback.onResult(1000, null);
                    }
                }
            }
        }
    }

    public ResponseFuture(final String processChannel, final int opaque, final long timeoutMillis,
                          final ResponseCallback invokeCallback) {
        this.opaque = opaque;
        this.processChannel = processChannel;
        this.timeoutMillis = timeoutMillis;
        this.invokeCallback = invokeCallback;
    }

    public BaseCmdInfo waitResponse(long timeoutMillis) throws InterruptedException {
        // The await result is ignored, so after a timeout this returns whatever response holds,
        // usually null, and callers must check for null.
        this.countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        return this.response;
    }

    public ResponseCallback getInvokeCallback() {
        return invokeCallback;
    }

    public void putResponse(BaseCmdInfo response) {
        this.response = response;
        this.countDownLatch.countDown();
    }

    /**
     * Unlike putResponse, this does not release the latch, so a waiter sees the value only after
     * its own timeout.
     */
    public void setResponse(BaseCmdInfo response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "ResponseFuture [responseCommand=" + response + ", sendRequestOK=" + sendRequestOK + ", cause="
                + null + ", opaque=" + opaque + ", processChannel=" + processChannel + ", timeoutMillis="
                + timeoutMillis + ", invokeCallback=" + invokeCallback + ", beginTimestamp=" + beginTimestamp
                + ", countDownLatch=" + countDownLatch + "]";
    }
}
