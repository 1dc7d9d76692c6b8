/*
 * Draws the normal ImageView content into an offscreen layer, then erases everything outside a
 * centred circle with a CLEAR paint before merging the layer back. The circle path is rebuilt on
 * every draw, so it follows size changes. setType switches the behaviour at runtime and redraws.
 */
package com.ixviren.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for avatars: with type 1 (the default) its picture is cut to the largest circle
 * in the middle of the view; any other type draws it as a plain ImageView.
 */
public class XCRoundImageViewByXfermode extends ImageView {

	private static final int TYPE_CIRCLE = 1;

	private int type = TYPE_CIRCLE;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public XCRoundImageViewByXfermode(Context context) {
		this(context, null);
	}

	public XCRoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The inverse fill makes drawing the path cover the area outside the circle rather than
		// inside it.
		mPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (type != TYPE_CIRCLE) {
			super.onDraw(canvas);
			return;
		}
		// The layer confines the clearing to this view's own pixels; without it, the CLEAR paint
		// would also wipe what lies behind the view.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// Clear everything outside the circle.
		mPath.reset();
		// The radius is half the shorter side: a 200 x 120 view gets a 60 px circle centred at
		// (100, 60).
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.drawPath(mPath, mPaint);
		canvas.restoreToCount(layer);
	}
}
