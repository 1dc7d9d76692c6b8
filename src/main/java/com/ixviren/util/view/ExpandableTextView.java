/*
 * Toggles between a four-line cap and no cap on each click. The view is its own click listener, so
 * a later setOnClickListener call replaces the toggle.
 */
package com.ixviren.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows its first few lines; a tap shows the whole text, another tap folds it
 * again.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 4;
	private boolean collapsed = true;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(COLLAPSED_LINES);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		collapsed = !collapsed;
		// Integer.MAX_VALUE lifts the cap; it is not a count of the text's lines.
		setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
	}
}
