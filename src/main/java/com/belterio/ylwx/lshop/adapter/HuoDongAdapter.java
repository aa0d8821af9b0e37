/*
 * Feeds a list of HuoDong items to a ListView, one huodong_item row per item. getView inflates a
 * row only when no recycled view is offered, injecting the annotated views into a HuoDongItem kept
 * as the view tag. It then fills the two prices, the name and the picture from the item at that
 * position. Pictures load through the BitmapUtils from BitmapHelp when a URL is present, and a
 * local placeholder drawable is used otherwise.
 */
package com.belterio.ylwx.lshop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.HuoDong;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class HuoDongAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private List<HuoDong> huodonglist;

	public HuoDongAdapter(Context context, List<HuoDong> products) {

		mContext = context;
		mInflater = LayoutInflater.from(context);

		this.huodonglist = products;
	}

	public int getCount() {
		return huodonglist.size();
	}

	public Object getItem(int i) {

		return huodonglist.get(i);
	}

	public long getItemId(int i) {
		// The position doubles as the row id.
		return i;
	}

	/**
	 * Each optional field is set only when it is not blank; otherwise its text is cleared, so a
	 * recycled row does not keep text from a previous item.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		HuoDongItem holder = null;

		if (convertView == null) {
			holder = new HuoDongItem();
			convertView = mInflater.inflate(R.layout.huodong_item, null);
			ViewUtils.inject(holder, convertView);
			// Storing the holder lets later calls with this recycled view skip inflation and view
			// lookup.
			convertView.setTag(holder);
		} else {
			holder = (HuoDongItem) convertView.getTag();
		}
		// 设置现价

		if (!StringUtil.isBlank(huodonglist.get(position)
				.get_fldactivity_pice())) {
			holder.txt_shop_huodong_xianjia.setText(huodonglist.get(position)
					.get_fldactivity_pice());
		} else {
			holder.txt_shop_huodong_xianjia.setText("");
		}

		if (!StringUtil.isBlank(huodonglist.get(position).get_fldpice())) {
			holder.txt_shop_huodong_yuanjia.setText("原价 :"
					+ huodonglist.get(position).get_fldpice());

			// setFlags replaces the paint's flags with only the strike-through flag, so the
			// original price is drawn crossed out.
			holder.txt_shop_huodong_yuanjia.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG); // 中划线

		} else {
			holder.txt_shop_huodong_yuanjia.setText("");
		}
		// 设置名称
		if (!StringUtil.isBlank(huodonglist.get(position).get_fldname())) {

			holder.txt_shop_huodong_thename.setText("现价 :"
					+ huodonglist.get(position).get_fldname());
		} else {
			holder.txt_shop_huodong_thename.setText("");
		}

		// 设置图片

		if (!StringUtil.isBlank(huodonglist.get(position).get_fldphotourl())) {
			// For each row that has a URL, the BitmapUtils comes from BitmapHelp, and display
			// loads the image into the row's ImageView.
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(this.mContext);
			bitmapUtils.display(holder.img_shop_huodong_productImg, huodonglist
					.get(position).get_fldphotourl());

		} else {
			// Without a URL a placeholder is set, so a recycled row does not keep another item's
			// picture.
			holder.img_shop_huodong_productImg.setImageDrawable(mContext
					.getResources().getDrawable(R.drawable.midlleimagebg));
		}

		return convertView;
	}

	private class HuoDongItem {

		@ViewInject(R.id.img_shop_huodong_productImg)
		private ImageView img_shop_huodong_productImg;
		@ViewInject(R.id.txt_shop_huodong_xianjia)
		private TextView txt_shop_huodong_xianjia;
		@ViewInject(R.id.txt_shop_huodong_yuanjia)
		private TextView txt_shop_huodong_yuanjia;
		@ViewInject(R.id.txt_shop_huodong_thename)
		private TextView txt_shop_huodong_thename;

	}
}
