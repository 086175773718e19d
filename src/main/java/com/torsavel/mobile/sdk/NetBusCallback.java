/*
 * Adds no members; it only gives SnapshotWebServer.SnapshotCallback a name in this package.
 */
package com.torsavel.mobile.sdk;

import com.torsavel.mobile.component.net.SnapshotWebServer;

public interface NetBusCallback extends SnapshotWebServer.SnapshotCallback {
}
