/*
 * Visibility helpers that show a TextView only when it has text to display, otherwise hiding it as
 * GONE, or as INVISIBLE when the caller asks to keep its layout space.
 */
package com.ixviren.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ViewUtil {
	public static final void setVisibility(View view, boolean visiable) {
		view.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}
	
	public static final void setVisibilityWithContent(TextView view, String content) {
		// TextUtils.isEmpty treats both null and "" as empty, so either hides the view.
		if (!TextUtils.isEmpty(content)) {
			view.setVisibility(View.VISIBLE);
			setText(view, content);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	public static final void setVisibilityWithContent(TextView view, String content, boolean isGone) {
		if (!TextUtils.isEmpty(content)) {
			view.setVisibility(View.VISIBLE);
			setText(view, content);
		} else {
			// GONE removes the view from layout; INVISIBLE keeps its space, so neighbouring views
			// do not shift.
			view.setVisibility(isGone ? View.GONE : View.INVISIBLE);
		}
	}
	
	public static final void setVisibilityWithTagContent(TextView view, String tag) {
		if (!TextUtils.isEmpty(tag)) {
			view.setVisibility(View.VISIBLE);
			// The tag is wrapped in hash marks: "news" is shown as "#news#".
			view.setText("#" + tag + "#");
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	public static final void setText(TextView view, String content) {
		view.setText(content);
	}
	
}
