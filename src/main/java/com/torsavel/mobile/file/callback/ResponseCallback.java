/*
 * Receives a finished request's result code and optional content bytes.
 */
package com.torsavel.mobile.file.callback;

public interface ResponseCallback {
    public void onResult(int result, byte[] content);
}
