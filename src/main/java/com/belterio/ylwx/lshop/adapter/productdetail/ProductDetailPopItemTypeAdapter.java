/*
 * Renders product option choices as text buttons, with a background that marks the checked ones.
 * Rows are recycled through a holder filled by xUtils injection. Each bind sets the text from the
 * item and chooses the selected or plain background from its isCheck flag. setProduct_list can
 * swap the backing list.
 */
package com.belterio.ylwx.lshop.adapter.productdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.ProductDetailPopItemType;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ProductDetailPopItemTypeAdapter extends BaseAdapter {

	/**
	 * Read on every getCount and getView, so it must be non-null.
	 */
	private List<ProductDetailPopItemType> product_detail_pop_item_type_list;
	private LayoutInflater mInflater;

	public ProductDetailPopItemTypeAdapter(Context context, List<ProductDetailPopItemType> product_detail_pop_item_type_list) {
		this.product_detail_pop_item_type_list = product_detail_pop_item_type_list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return product_detail_pop_item_type_list.size();
	}

	@Override
	public Object getItem(int position) {
		return product_detail_pop_item_type_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Static holder. It is created once per inflated row and kept in the row's tag.
	 */
	private static class Product_Detail_Pop_Item_Type {
		@ViewInject(R.id.btn_product_detail_pop_item_type)
		private TextView btn;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Product_Detail_Pop_Item_Type product_Item = null;
		if (view == null) {
			product_Item = new Product_Detail_Pop_Item_Type();
			view = mInflater.inflate(R.layout.product_detail_pop_item_type, null);
			ViewUtils.inject(product_Item, view);
			view.setTag(product_Item);
		} else {
			product_Item = (Product_Detail_Pop_Item_Type) view.getTag();
		}
		product_Item.btn.setText(product_detail_pop_item_type_list.get(position).getText());
		// Both backgrounds are assigned explicitly because a recycled row would otherwise keep the
		// previous item's highlight.
		if(product_detail_pop_item_type_list.get(position).isCheck()){
			product_Item.btn.setBackgroundResource(R.drawable.btn_product_detail_pop_item_type_sel);
		}else{
			product_Item.btn.setBackgroundResource(R.drawable.btn_product_detail_pop_item_type);
		}
		return view;
	}

	public List<ProductDetailPopItemType> getProduct_list() {
		return product_detail_pop_item_type_list;
	}

	/**
	 * This only replaces the reference. The list view shows the new items after
	 * notifyDataSetChanged is called.
	 */
	public void setProduct_list(List<ProductDetailPopItemType> product_detail_pop_item_type_list) {
		this.product_detail_pop_item_type_list = product_detail_pop_item_type_list;
	}

}
