/*
 * Base dialog that hides the soft keyboard on close when a text view holds focus, sends hide()
 * through the same dismissal path, and logs window focus changes and each show.
 */
package com.torsavel.mobile.component.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.torsavel.mobile.utils.TFFLogUtil;

public class BaseDialog extends Dialog {
	
	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void dismiss() {
		View v = getCurrentFocus();
		if (v instanceof TextView) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		super.dismiss();
	}

	@Override
	public void hide() { 
		// Dismisses rather than just hiding, so the keyboard is closed too and the dialog is
		// removed instead of kept invisible.
		dismiss();    
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		TFFLogUtil.e("BaseDialog", "onWindowFocusChanged() hasFocus=" + hasFocus);
	}

	@Override
	public void show() {
		super.show();
		TFFLogUtil.e("BaseDialog", "show dialog index=0");
	}

}
