/*
 * Declares one method, getValue, through which an implementer supplies an int.
 */
package com.torsavel.mobile.utils;

public interface ValueProvider {
    /**
     * @return integer
     */
    public int getValue();
}
