/*
 * Concrete activity handler whose two-argument handleMessage ignores every message, including the
 * ACTIVITY_GONE notice.
 */
package com.torsavel.mobile.base;

import android.app.Activity;
import android.os.Message;

public class FTActivityHandler extends BaseHandler {

	public FTActivityHandler(Activity activity) {
		super(activity);
	}
	
	@Override
	public void handleMessage(Message msg, int what) {
	}
}
