/*
 * Builds every row, filled or empty, through getEmptyItem so all rows share one style, and keeps
 * data set observers in a DataSetObservable.
 */
package com.ixviren.util.kankan.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shared part of the wheel adapters: each row is a centred TextView holding getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private static final int TEXT_SIZE = 18;

	protected Context context;
	private DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A subclass that overrides getEmptyItem must still return a TextView, or this cast fails.
		TextView view = (TextView) getEmptyItem(convertView, parent);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A TextView convertView is restyled and reused; anything else, null included, is replaced
		// by a new TextView.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// 8 dp in pixels, e.g. 16 px at density 2, so padding scales with screen density.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
		view.setGravity(Gravity.CENTER);
		// setTextSize with one argument takes scaled pixels, so 18 follows the user's font scale.
		view.setTextSize(TEXT_SIZE);
		view.setTextColor(Color.BLACK);
		view.setMaxLines(1);
		// The text is cleared so an empty padding row shows no old text.
		view.setText("");
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
