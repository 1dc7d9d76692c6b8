/*
 * Centres the left drawable and the text as one block. It measures their combined width and shifts
 * the whole canvas before TextView draws.
 */
package com.ixviren.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView whose left drawable and text are drawn together in the middle of the view, instead
 * of the drawable sitting at the left edge.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		this(context, null);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Laid out from the left; onDraw shifts drawable and text to the centre together.
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			// Width of the block: 100 px of text + a 24 px icon + 8 px padding = 132 px.
			float bodyWidth = getPaint().measureText(getText().toString())
					+ left.getBounds().width() + getCompoundDrawablePadding();
			float room = getWidth() - getPaddingLeft() - getPaddingRight();
			// Saved and restored so the shift applies to this draw only.
			canvas.save();
			// The shift is half the spare room: a 300 px inner width gives (300 - 132) / 2 = 84
			// px. A block wider than the room is not shifted and stays left-aligned.
			canvas.translate(Math.max(0, (room - bodyWidth) / 2), 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
