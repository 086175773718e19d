/*
 * Concrete fragment handler whose two-argument handleMessage ignores every message, including the
 * ACTIVITY_GONE notice.
 */
package com.torsavel.mobile.base;

import android.os.Message;

import androidx.fragment.app.Fragment;

public class FTFragmentHandler extends BaseHandler {

	public FTFragmentHandler(Fragment fragment) {
		super(fragment);
	}
	
	@Override
	public void handleMessage(Message msg, int what) {
	}
}
