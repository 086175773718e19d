/*
 * Runnable whose run does nothing.
 */
package com.torsavel.mobile.transfer;

class EmptyTask implements Runnable {
    public void run() {
    }
}
