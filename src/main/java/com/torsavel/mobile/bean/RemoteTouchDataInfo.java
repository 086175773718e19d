/*
 * Holds one remote touch point with an action code, a type and a stop tag.
 */
package com.torsavel.mobile.bean;

public class RemoteTouchDataInfo {
    public float  x;
    public float  y;
    public int    action;
    public int    remote_type;
    public int    stop_tag;

    public RemoteTouchDataInfo() {
        remote_type = 0;
        stop_tag = 0;
        action = 0;
        x = 0;
        y = 0;
    }

    /**
     * Sets remote_type and action to 0, as the no-argument constructor does; only the coordinates
     * and stop_tag come from the arguments.
     */
    public RemoteTouchDataInfo(float x, float y, int stop_tag) {
        remote_type = 0;
        action = 0;
        this.x = x;
        this.y = y;
        this.stop_tag = stop_tag;
    }
}
