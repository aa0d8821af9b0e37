/*
 * Supplies the rows of a second product-type list using the right-item layout, each row showing a
 * type's name and a fixed launcher icon. The constructor or setProduct_list keeps the list by
 * reference, and getCount, getItem and getView all read from it. Each row is inflated once and
 * reused through the holder kept in its tag.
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

public class ProductTypeListRightAdapter extends BaseAdapter {
	private List<ProductType> product_type_list;
	private LayoutInflater mInflater;

	public ProductTypeListRightAdapter(Context context,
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
		// The position doubles as the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Product_Item class_Item;
		// Only a new row pays for inflation and injection; a recycled row just has its holder read
		// back from the tag before rebinding.
		if (convertView == null) {
			class_Item = new Product_Item();
			convertView = mInflater.inflate(R.layout.product_type_list_right_item, null);
			ViewUtils.inject(class_Item, convertView);
			convertView.setTag(class_Item);
		} else {
			class_Item = (Product_Item) convertView.getTag();
		}
		class_Item.textView.setText(product_type_list.get(position).get_fldname());
		class_Item.imageView.setImageResource(R.drawable.ic_launcher);
		return convertView;
	}

	public List<ProductType> getProduct_list() {
		return product_type_list;
	}

	/**
	 * Replaces the list reference only; nothing is redrawn until notifyDataSetChanged is called on
	 * this adapter.
	 */
	public void setProduct_list(List<ProductType> product_type_list) {
		this.product_type_list = product_type_list;
	}

	/**
	 * Its fields are injected from the right-item layout's ids, which differ from the left-item
	 * ones.
	 */
	private static class Product_Item {

		@ViewInject(R.id.product_type_list_right_item_name)
		private TextView textView;

		@ViewInject(R.id.product_type_list_right_item_img)
		private ImageView imageView;
	}

}
