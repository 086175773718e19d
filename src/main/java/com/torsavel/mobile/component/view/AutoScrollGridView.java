/*
 * GridView that measures to the full height of its items, so it can sit inside a scrolling parent
 * without scrolling itself.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// 在ScrollView中展示GridView（gv外层再套ScrollView，scrollView中多个gv，spanCount>1）
public class AutoScrollGridView extends GridView {

	public AutoScrollGridView(Context context) {
		super(context);
	}

	public AutoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// let the grid take its full content height inside a scrolling parent
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
