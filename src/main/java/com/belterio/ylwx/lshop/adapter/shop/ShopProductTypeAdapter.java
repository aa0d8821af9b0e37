/*
 * Lists a shop's product categories, one text row per category showing its type name. Rows are
 * inflated from the category layout once and then recycled through the holder kept in the view's
 * tag. getView casts the result of getItem back to ShopProductType before binding the name.
 */
package com.belterio.ylwx.lshop.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.ShopProductType;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ShopProductTypeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private List<ShopProductType> mTypeList;

	public ShopProductTypeAdapter(Context context, List<ShopProductType> typelist) {
		this.mContext = context;
		this.mTypeList = typelist;
		this.mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {

		return mTypeList.size();
	}

	@Override
	public Object getItem(int position) {

		return mTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position serves as the id, so ids shift whenever categories are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ShopTypeViewItem typeItem = null;
		if (convertView == null) {
			typeItem = new ShopTypeViewItem();

			// Inflating with a null root skips the parent's layout params, so the row root's XML
			// layout attributes are not applied.
			convertView = mInflater.inflate(R.layout.shop_shoptype_item, null);
			ViewUtils.inject(typeItem, convertView);
			convertView.setTag(typeItem);

		} else {
			typeItem = (ShopTypeViewItem) convertView.getTag();
		}

		ShopProductType type = (ShopProductType) getItem(position);
		// Every call sets the name, so a recycled row never keeps the text of an earlier category.
		typeItem.txtTypeName.setText(type.getTypename());

		return convertView;
	}

	private class ShopTypeViewItem {

		@ViewInject(R.id.shop_shoptype_typename)
		TextView txtTypeName; // 商家品牌分类
	}
}
