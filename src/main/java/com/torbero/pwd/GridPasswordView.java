/*
 * Keeps the text in the EditText itself, capped at six characters, and replaces the standard
 * drawing with six equal cells painted in onDraw. A TextWatcher reports every change to the
 * optional listener and makes a second call when the length reaches six. setPasswordVisibility
 * switches the cells between real characters and the dot, while setPasswordType changes only the
 * keyboard and input handling.
 */
package com.torbero.pwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A six-character code box: one EditText drawn as a row of six cells, one character (or a dot
 * while hidden) in each. The listener hears the whole text after every edit.
 */
public class GridPasswordView extends EditText implements PasswordView {

	private static final int PASSWORD_LENGTH = 6;
	private static final String PASSWORD_TRANSFORMATION = "●";

	private boolean visible = false;
	private OnPasswordChangedListener listener;
	private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFilters replaces any filters from the layout; text longer than six characters, typed
		// or passed to setText, is cut to six.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		setSingleLine();
		// Transparent so the standard EditText background does not show under the cells.
		setBackgroundColor(Color.TRANSPARENT);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.LTGRAY);
		gridPaint.setStrokeWidth(2);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With no listener set, edits are still kept, but nobody is told.
				if (listener == null) {
					return;
				}
				String psw = s.toString();
				listener.onChanged(psw);
				// Fires on every edit that leaves six characters, including setPassword with a
				// six-character string, not only the first time.
				if (psw.length() == PASSWORD_LENGTH) {
					listener.onMaxLength(psw);
				}
			}
		});
	}

	/** Draws the cells and the characters in them instead of the usual text line. */
	@Override
	protected void onDraw(Canvas canvas) {
		// Cell width comes from the view width: 300 px gives 50 px cells, the third centred at x =
		// 125.
		float cell = (float) getWidth() / PASSWORD_LENGTH;
		Paint textPaint = getPaint();
		// The view's own text paint is reused, so its colour and alignment are set again on every
		// draw.
		textPaint.setColor(getCurrentTextColor());
		textPaint.setTextAlign(Paint.Align.CENTER);
		float baseline = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
		String psw = getPassWord();
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			// Inset by 1 px on each side so the strokes of neighbouring cells do not overlap.
			canvas.drawRect(i * cell + 1, 1, (i + 1) * cell - 1, getHeight() - 1, gridPaint);
			if (i < psw.length()) {
				// While hidden, each entered character draws as the dot; cells past the text
				// length get no text.
				String ch = visible ? psw.substring(i, i + 1) : PASSWORD_TRANSFORMATION;
				canvas.drawText(ch, i * cell + cell / 2, baseline, textPaint);
			}
		}
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		switch (passwordType) {
		case NUMBER:
			// Only the keyboard and input handling change; the cells are still drawn according to
			// the visible flag.
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		case TEXTVISIBLE:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case TEXTWEB:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			break;
		// Any other PasswordType value uses a plain text password input.
		default:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		}
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		this.visible = visible;
		invalidate();
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!visible);
	}

	@Override
	public void clearPassword() {
		// Goes through setText, so the watcher passes the emptied text to onChanged.
		setText("");
	}

	@Override
	public String getPassWord() {
		return getText().toString();
	}

	@Override
	public void setPassword(String password) {
		setText(password);
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public interface OnPasswordChangedListener {
		/** Called after every edit with the whole text. */
		void onChanged(String psw);

		/** Called when the text reaches six characters. */
		void onMaxLength(String psw);
	}
}
