/*
 * Shows a list of ProductType entries as rows of product_type_fragment_item, each with the entry's
 * name and the same fixed goto_product_type image. setProduct_list can replace the list. getCount
 * and getView read the field on each call, so the new list is used the next time the view asks for
 * rows.
 */
package com.belterio.ylwx.lshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.ProductType;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ProductTypeAdapter extends BaseAdapter {

	private List<ProductType> product_type_list;

	private BitmapUtils bitmapUtils;

	private LayoutInflater mInflater;

	/**
	 * Static holder for one row's image and name views, injected by ViewUtils and kept as the
	 * row's tag.
	 */
	private static class Product_Item {
		@ViewInject(R.id.product_item_Img)
		private ImageView imageView;

		@ViewInject(R.id.product_item_name)
		private TextView textView;

	}

	public ProductTypeAdapter(Context context,
			List<ProductType> product_type_list) {

		this.product_type_list = product_type_list;

		mInflater = LayoutInflater.from(context);

		bitmapUtils = BitmapHelp.getBitmapUtils(context);

	}

	public int getCount() {

		return product_type_list.size();
	}

	public Object getItem(int i) {

		return product_type_list.get(i);
	}

	public long getItemId(int i) {

		// The row id equals the position.
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {

		Product_Item _Product_Item = null;

		if (view == null) {
			_Product_Item = new Product_Item();

			view = mInflater.inflate(R.layout.product_type_fragment_item, null);
			ViewUtils.inject(_Product_Item, view);
			view.setTag(_Product_Item);
		} else {
			_Product_Item = (Product_Item) view.getTag();
		}

		_Product_Item.textView.setText(product_type_list.get(i).get_fldname());

		// The image is the same drawable for every row; only the text changes with the item.
		_Product_Item.imageView.setImageResource(R.drawable.goto_product_type);

		return view;
	}

	public List<ProductType> getProduct_list() {
		return product_type_list;
	}

	public void setProduct_list(List<ProductType> product_list) {
		this.product_type_list = product_list;
	}

}
