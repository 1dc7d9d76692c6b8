package com.ixviren.util.kankan.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * 获取item总数
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * 根据当前位置获取wheel item view
	 * 
	 * @param index
	 *            the item index 当前位置
	 * @param cachedView
	 *            the old view for reusing if possible 缓存view
	 * @param parent
	 *            the wheel
	 * @return the wheel item View
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * 用于条目个数不足时的填充view
	 * 
	 * @param cachedView
	 *            the old view for reusing if possible
	 * @param parent
	 *            the parent wheel
	 * @return the empty View of wheel
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * 注册一个observer通知变化
	 * 
	 * @param observer
	 *            the observer to be registered
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer previously registered with the registerDataSetObserver(DataSetObserver)
	 * 
	 * @param observer
	 *            the observer to be unregistered
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
