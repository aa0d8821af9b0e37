/*
 * Turns each array element into a centred, single-line TextView for the wheel, so the wheel's
 * index is the array index.
 */
package com.belterio.ylwx.lshop.controls.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 描 述:滚轮的数组适配器，每项一行居中文字
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final Context context;
	/**
	 * Kept as passed, not copied; its length is the item count.
	 */
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// A cached view is reused only if it is a TextView; WheelView always passes null, so a new
		// one is made per index.
		TextView text = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// 8 dp converted to pixels, e.g. 16 px at density 2.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setSingleLine();
		// String.valueOf shows an element's toString, and a null element shows as "null".
		text.setText(String.valueOf(items[index]));
		return text;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// No placeholder view is offered for empty positions.
		return null;
	}

	// 数组内容不变，无需通知
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
