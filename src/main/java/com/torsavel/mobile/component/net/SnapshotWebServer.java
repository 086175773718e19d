package com.torsavel.mobile.component.net;

// Smallest compiling form: issue 8 fills it.
public class SnapshotWebServer {

    public interface SnapshotCallback {
    }
}
