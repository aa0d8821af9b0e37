/*
 * Supplies a fixed, built-in list of province names to a popup list. Each row is inflated once,
 * its TextView is bound into a small holder by xUtils annotation injection, and the holder is kept
 * in the row's tag. Later calls reuse that holder, so only the text changes.
 */
package com.belterio.ylwx.lshop.adapter.productlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 描 述:商品列表省份筛选弹窗的适配器,第一项"全部省份"表示不按省份筛选
 */
public class ProductListPopAdapter extends BaseAdapter {

	/**
	 * 35 entries in a fixed order. Positions are array indices, so position 0 is the catch-all
	 * entry and getItem returns the displayed text itself.
	 */
	private static final String[] PROVINCES = { "全部省份", "北京市", "天津市", "河北省", "山西省", "内蒙古自治区",
			"辽宁省", "吉林省", "黑龙江省", "上海市", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省",
			"湖北省", "湖南省", "广东省", "广西壮族自治区", "海南省", "重庆市", "四川省", "贵州省", "云南省", "西藏自治区",
			"陕西省", "甘肃省", "青海省", "宁夏回族自治区", "新疆维吾尔自治区", "台湾省", "香港特别行政区", "澳门特别行政区" };

	private LayoutInflater mInflater;

	public ProductListPopAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return PROVINCES.length;
	}

	@Override
	public Object getItem(int position) {
		return PROVINCES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class Province_Item {
		@ViewInject(R.id.txt_product_list_province_pop_item)
		private TextView txtProvince;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Province_Item item = null;
		if (view == null) {
			item = new Province_Item();
			view = mInflater.inflate(R.layout.product_list_province_pop_item, null);
			// Injection has to run before the holder is stored in the tag, or reused rows would
			// carry a holder with a null TextView.
			ViewUtils.inject(item, view);
			view.setTag(item);
		} else {
			// A recycled row already carries its holder, so no lookup by id is repeated.
			item = (Province_Item) view.getTag();
		}
		item.txtProvince.setText(PROVINCES[position]);
		return view;
	}

}
