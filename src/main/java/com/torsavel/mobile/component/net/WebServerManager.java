package com.torsavel.mobile.component.net;

// Smallest compiling form: issue 8 fills it. Nothing is served yet, so no server starts.
public class WebServerManager {
    private static final WebServerManager instance = new WebServerManager();

    public static WebServerManager getInstance() {
        return instance;
    }

    public boolean startServer(String path) {
        return false;
    }

    public boolean startSnapServer(SnapshotWebServer.SnapshotCallback callback) {
        return false;
    }

    public void stopSnapServer() {
    }

    public void stopServerOnDisconnect() {
    }
}
