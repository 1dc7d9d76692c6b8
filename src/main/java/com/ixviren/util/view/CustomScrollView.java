/*
 * Adds no behaviour: both constructors pass straight to ScrollView, so it scrolls and measures
 * exactly as a ScrollView does.
 */
package com.ixviren.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The detail screen's ScrollView.
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
