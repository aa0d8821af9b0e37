package com.belterio.ylwx.lshop.controls.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item view. If item view is null then new one is created.
	 * Views are triggered for refill in cycling scroll mode
	 * @param index the item index
	 * @param cachedView the old view or null
	 * @param parent the parent viewgroup
	 * @return the item view
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * Gets a view that will be displayed in new items case:
	 * when wheel is scrolled out of layout limits and 
	 * when there are no more items to show.
	 * @param cachedView the old view or null
	 * @param parent the parent viewgroup
	 * @return the empty item view or null
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);
	
	
	/**
	 * Registers an item data observer
	 * @param observer the item data observer
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregisters an item data observer
	 * @param observer the item data observer
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
