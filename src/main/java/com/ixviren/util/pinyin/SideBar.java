/*
 * Draws 27 labels in equal horizontal bands down the view and maps a touch's y position back to a
 * band. The chosen band is kept in choose: onDraw reads it to paint that label in the highlight
 * colour, and onTouchEvent updates it and redraws. The listener and the popup TextView are both
 * optional and set by callers after construction.
 */
package com.ixviren.util.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index down the side of a contact list. Touching a letter tells the listener and shows
 * the letter in the given TextView until the finger lifts.
 */
public class SideBar extends View {

	/**
	 * The order is the top-to-bottom order of the bands, and "#" is last, as in PinyinComparator's
	 * sort.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no label is highlighted; it is set back to -1 when the finger lifts.
	 */
	private int choose = -1; // 选中的字母
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 scaled pixels converted with the font scale, so the labels follow the user's
		// text-size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets height / 27 pixels; a 540 px view gives 20 px bands.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			// The baseline is centred in band i: the band's middle minus half of (ascent +
			// descent), where ascent is negative.
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This is the inverse of onDraw's banding: y = 250 on a 540 px view gives 250 / 540 * 27 =
		// 12.5, truncated to 12, "M". Truncation toward zero maps a point just above the top to 0,
		// while indexes outside 0..26 are ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Consumes every event, including ACTION_DOWN, so the rest of the gesture keeps arriving
		// here.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
