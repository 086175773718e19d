/*
 * Empty interface with no members; implementing it adds only the type.
 */
package com.torsavel.mobile.sdk;

public interface LiveDataBusMarker {
}
