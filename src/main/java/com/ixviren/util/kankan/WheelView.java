/*
 * Rebuilds its five child rows from the adapter whenever the adapter, the cyclic flag or the
 * current item changes. setCurrentItem is the single place that moves the selection, and touch
 * drags and adapter changes go through it. Listeners are told only of a real change.
 */
package com.ixviren.util.kankan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixviren.util.kankan.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: shows the adapter's current item in the middle with its neighbours above and
 * below, dimmed. Dragging up or down moves the current item one row per item height; every change
 * of the current item is told to the changing listeners.
 */
public class WheelView extends LinearLayout {

	/** Rows shown: the current one and two on each side. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = viewAdapter.getItemsCount();
		// A new adapter with fewer items pulls the selection to its last item through
		// setCurrentItem, which rebuilds and notifies; otherwise only the rows are rebuilt.
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		} else {
			rebuildItems();
		}
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * A cyclic wheel wraps an index out of range round; any other wheel stops at its first or last
	 * item.
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items, the index is left as it is.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (isCyclic) {
			// Adding count before the second modulo keeps negatives in range: with 10 items, 12
			// becomes 2 and -1 becomes 9.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			// Listeners get the old and new index after the rows are rebuilt, so they see the
			// wheel already updated.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Puts the rows around the current item in as children; empty rows pad the ends. */
	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// VISIBLE_ITEMS / 2 is 2, so rows run from current-2 to current+2; at item 0 of a
		// non-cyclic wheel the first two rows are empty padding.
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			int index = isCyclic && count > 0 ? (i % count + count) % count : i;
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			if (item != null) {
				// The middle row is fully opaque and its neighbours are dimmed to 0.4.
				item.setAlpha(i == currentItem ? 1f : 0.4f);
				addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || getChildCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// One row is a fifth of the height, at least 1 so the division below is never by zero.
			int itemHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
			// The cast truncates: with height 250, a 130 px drag gives 2 steps, and lastY moves
			// 100 px, so the remaining 30 count toward the next step.
			int steps = (int) ((event.getY() - lastY) / itemHeight);
			if (steps != 0) {
				// Dragging down brings the earlier items into the middle.
				lastY += steps * itemHeight;
				setCurrentItem(currentItem - steps);
			}
			break;
		}
		// Returning true on ACTION_DOWN keeps the following moves coming to this view.
		return true;
	}
}
