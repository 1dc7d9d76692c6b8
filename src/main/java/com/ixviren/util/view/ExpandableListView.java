/*
 * Ignores the height the parent offers and measures against an AT_MOST limit of Integer.MAX_VALUE
 * >> 2, which fits a MeasureSpec's size field. The list therefore lays out every row and reports
 * their total height.
 */
package com.ixviren.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, so it can sit inside a ScrollView.
 */
public class ExpandableListView extends ListView {

	public ExpandableListView(Context context) {
		super(context);
	}

	public ExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
