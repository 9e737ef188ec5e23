package com.drarilia.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for wheel items.
 */
public interface WheelViewAdapter {
	/**
	 * Return the number of items in adapter.
	 * 
	 * @return the items count
	 */
	public int getItemsCount();

	/**
	 * Return a view of specified item
	 * 
	 * @param index
	 *            the item index
	 * @param cachedView
	 *            a view that can be used for better performance or null
	 * @param parent
	 *            the items container that should be parent for view
	 * @return item view or null
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Return a view for empty item.
	 * 
	 * @param cachedView
	 *            a view that can be used for better performance or null
	 * @param parent
	 *            the items container that should be parent for view
	 * @return item empty view or null
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent, int index);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the observer that was be notified about changes in adapter
	 *            data
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer.
	 * 
	 * @param observer
	 *            the observer that won't be notified about changes anymore
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
