/*
 * A NanoHTTPD server on the given port that accepts one kind of request: a POST whose body is the
 * snapshot picture. Any other method gets 405. The body is read to exactly its content-length and
 * passed to the callback before the reply is built. A read or parse failure gets 400, and success
 * gets an empty 200.
 */
package com.torsavel.mobile.component.net;

import java.io.DataInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Takes the picture the receiver posts after a snapshot command and hands its bytes to the
 * callback.
 */
public class SnapshotWebServer extends NanoHTTPD {

    public interface SnapshotCallback {
        void onSnapshot(byte[] picture);
    }

    private final SnapshotCallback callback;

    public SnapshotWebServer(int port, SnapshotCallback callback) {
        super(port);
        this.callback = callback;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "");
        }
        try {
            // A missing or non-numeric content-length header throws a RuntimeException, which is
            // answered with 400 just like a short body.
            byte[] picture = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
            new DataInputStream(session.getInputStream()).readFully(picture);
            callback.onSnapshot(picture);
        } catch (IOException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "" + e);
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "");
    }
}
