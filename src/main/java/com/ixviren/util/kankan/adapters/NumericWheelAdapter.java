/*
 * Maps each wheel row to a number by offset. Row i shows minValue + i and the count is maxValue -
 * minValue + 1, so 1..12 gives 12 rows, with row 0 showing "1" and row 11 showing "12".
 */
package com.ixviren.util.kankan.adapters;

import android.content.Context;

/**
 * Wheel rows for the whole numbers minValue..maxValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.valueOf(minValue + index);
	}
}
