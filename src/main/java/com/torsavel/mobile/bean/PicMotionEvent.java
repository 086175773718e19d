/*
 * Wraps one MotionEvent in a type marked Serializable, with serialVersionUID fixed at 1.
 */
package com.torsavel.mobile.bean;

import android.view.MotionEvent;

import java.io.Serializable;

public class PicMotionEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public MotionEvent motionEvent;

	public PicMotionEvent(MotionEvent motionEvent) {
		super();
		this.motionEvent = motionEvent;
	}

}
