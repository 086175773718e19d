/*
 * Reusable touch record; init() sets action to ACTION_CANCEL, not 0, because 0 is ACTION_DOWN.
 */
package com.torsavel.mobile.bean;

import android.view.MotionEvent;

public class MouseTouchInfo {

	public float x;
	public float y;
	public int   action;
	public int   isClickEvent;
	public long  eventTime;

	public void init() {
		x              = 0;
		y              = 0;
		action         = MotionEvent.ACTION_CANCEL;
		isClickEvent   = 0;
		eventTime      = 0;
	}


}
