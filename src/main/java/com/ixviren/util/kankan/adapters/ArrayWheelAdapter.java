/*
 * Adapts a caller's list to wheel rows. getItemsCount is the list size, and getItemText turns the
 * item at an index into row text with String.valueOf, so a null item shows as "null". The
 * constructor keeps the list itself rather than a copy.
 */
package com.ixviren.util.kankan.adapters;

import android.content.Context;

import java.util.List;

/**
 * Wheel rows for a list of items, each shown by its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private List<T> items;

	public ArrayWheelAdapter(Context context, List<T> items) {
		super(context);
		this.items = items;
	}

	public T getItem(int index) {
		return items.get(index);
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.valueOf(items.get(index));
	}
}
