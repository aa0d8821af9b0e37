/*
 * Supplies rows for a list of product types, each row showing a type's name beside a fixed
 * launcher icon. The list given to the constructor, or later to setProduct_list, is held by
 * reference and drives getCount, getItem and getView. getView inflates a row once and then reuses
 * it through the holder stored as the view's tag.
 */
package com.belterio.ylwx.lshop.adapter.producttypelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.ProductType;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ProductTypeListLeftAdapter extends BaseAdapter {
	private List<ProductType> product_type_list;
	private LayoutInflater mInflater;

	public ProductTypeListLeftAdapter(Context context,
			List<ProductType> product_type_list) {
		this.product_type_list = product_type_list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return product_type_list.size();
	}

	@Override
	public Object getItem(int position) {
		return product_type_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Product_Item class_Item;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// views are bound into a fresh holder; otherwise the holder saved in the tag is reused and
		// the view lookups are skipped.
		if (convertView == null) {
			class_Item = new Product_Item();
			convertView = mInflater.inflate(R.layout.product_type_list_left_item, null);
			ViewUtils.inject(class_Item, convertView);
			convertView.setTag(class_Item);
		} else {
			class_Item = (Product_Item) convertView.getTag();
		}
		class_Item.textView.setText(product_type_list.get(position).get_fldname());
		// The icon is the same resource for every type, so only the name differs between rows.
		class_Item.imageView.setImageResource(R.drawable.ic_launcher);
		return convertView;
	}

	public List<ProductType> getProduct_list() {
		return product_type_list;
	}

	/**
	 * Swaps the backing list without notifying the list view; the caller has to call
	 * notifyDataSetChanged afterwards for the rows to change.
	 */
	public void setProduct_list(List<ProductType> product_type_list) {
		this.product_type_list = product_type_list;
	}

	/**
	 * ViewUtils.inject fills these fields from the left-item layout's view ids.
	 */
	private static class Product_Item {

		@ViewInject(R.id.product_type_list_left_item_name)
		private TextView textView;

		@ViewInject(R.id.product_type_list_left_item_Img)
		private ImageView imageView;
	}

}
