/*
 * Adds nothing to the support library's SwipeRefreshLayout: both constructors pass straight
 * through, so all refresh behaviour comes from the base class.
 */
package com.ixviren.util.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The news list's swipe-to-refresh holder. setColorScheme comes from SwipeRefreshLayout itself.
 */
public class RefreshLayout extends SwipeRefreshLayout {

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
