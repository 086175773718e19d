/*
 * Pairs a text label with an int resource id; isFocus starts false and state starts 0.
 */
package com.torsavel.mobile.bean;

public class FuncMode {


	public FuncMode(String text, int resId) {
		this.text = text;
		this.resId = resId;
	}

	public String text;
	public int resId;

	public boolean isFocus;
	public int state;
}
