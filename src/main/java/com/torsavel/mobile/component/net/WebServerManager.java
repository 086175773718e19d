package com.torsavel.mobile.component.net;

import com.torsavel.mobile.sdk.NetBusCallback;
import com.torsavel.mobile.utils.TFFLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * The phone's two web servers: one serves the file being cast (the receiver fetches it by the
 * port sent in the play command), the other takes the receiver's snapshot. Both listen on a port
 * the system picks.
 */
public class WebServerManager {
    private static final String TAG = "WebServerManager";
    private static WebServerManager instance;
    private FileServer fileServer;
    private SnapshotWebServer snapServer;

    public static synchronized WebServerManager getInstance() {
        if (instance == null) {
            instance = new WebServerManager();
        }
        return instance;
    }

    /** Serves the file at path (whatever the request's path); false when it is no file or the server cannot start. */
    public synchronized boolean startServer(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            TFFLogUtil.e(TAG, "startServer() no such file, path=" + path);
            return false;
        }
        try {
            if (fileServer == null) {
                fileServer = new FileServer();
                fileServer.start();
            }
        } catch (IOException e) {
            TFFLogUtil.e(TAG, "startServer() failed, e=" + e);
            fileServer = null;
            return false;
        }
        fileServer.file = file;
        return true;
    }

    public synchronized void stopServer() {
        if (fileServer != null) {
            fileServer.stop();
            fileServer = null;
        }
    }

    public synchronized int getServerPort() {
        return fileServer == null ? 0 : fileServer.getListeningPort();
    }

    public void stopServerOnDisconnect() {
        stopServer();
        stopSnapServer();
    }

    /** Starts the snapshot server, which hands each picture the receiver posts to callback. */
    public synchronized boolean startSnapServer(NetBusCallback callback) {
        stopSnapServer();
        try {
            snapServer = new SnapshotWebServer(0, callback);
            snapServer.start();
        } catch (IOException e) {
            TFFLogUtil.e(TAG, "startSnapServer() failed, e=" + e);
            snapServer = null;
            return false;
        }
        return true;
    }

    public synchronized void stopSnapServer() {
        if (snapServer != null) {
            snapServer.stop();
            snapServer = null;
        }
    }

    public synchronized int getSnapServerPort() {
        return snapServer == null ? 0 : snapServer.getListeningPort();
    }

    private static class FileServer extends NanoHTTPD {
        volatile File file;

        FileServer() {
            super(0);
        }

        @Override
        public Response serve(IHTTPSession session) {
            File served = file;
            try {
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(served.getName()),
                        new FileInputStream(served), served.length());
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
            }
        }
    }
}
