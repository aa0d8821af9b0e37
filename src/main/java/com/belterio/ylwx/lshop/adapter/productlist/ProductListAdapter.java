/*
 * Binds product summaries to rows showing an image, name, shop, size, count, price, distance and
 * an optional sale price. Rows are recycled through a holder kept in the view tag. The holder of
 * the row being bound is also stored in an adapter field so that isShowConner can reach it after
 * getView fills the row. When a product's activity flag is the string "true", the regular price is
 * struck through and the sale price is shown; otherwise both are reset. A corner icon is shown or
 * hidden by comparing the current time with a fixed cutoff.
 */
package com.belterio.ylwx.lshop.adapter.productlist;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	private List<Product> product_list;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;


	public ProductListAdapter(Context context, List<Product> product_list) {
		this.product_list = product_list;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		// The same placeholder image is used while a picture loads and when loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.smallimagebg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.smallimagebg);
	}

	@Override
	public int getCount() {
		return product_list.size();
	}

	@Override
	public Object getItem(int position) {
		return product_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class Product_Item {
		@ViewInject(R.id.product_list_item_fldphotourl)
		private ImageView fldphotourl;
		@ViewInject(R.id.product_list_item_fldname)
		private TextView fldname;
		@ViewInject(R.id.product_list_item_flddianname)
		private TextView flddianname;
		@ViewInject(R.id.product_list_item_fldsize)
		private TextView fldsize;
		@ViewInject(R.id.product_list_item_fldnumlists)
		private TextView fldnumlists;
		@ViewInject(R.id.product_list_item_fldpice)
		private TextView fldpice;
		@ViewInject(R.id.product_list_item_fldactiveprice)
		private TextView _fldactiveprice;
		@ViewInject(R.id.product_list_item_flddistance)
		private TextView flddistance;
		//右角图标
		@ViewInject(R.id.img_conner)
		private ImageView mImgConner;
	}


	/**
	 * Shared across calls. It holds the holder of the most recently bound row, which isShowConner
	 * reads, so it is only meaningful during and just after getView.
	 */
	private Product_Item product_Item;
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			product_Item = new Product_Item();
			view = mInflater.inflate(R.layout.product_list_activity_item, null);
			ViewUtils.inject(product_Item, view);
			view.setTag(product_Item);
		} else {
			product_Item = (Product_Item) view.getTag();
		}
		bitmapUtils.display(product_Item.fldphotourl, product_list.get(position).get_fldphotourl());
		product_Item.fldname.setText(product_list.get(position).get_fldname() == null ? "" : product_list.get(position).get_fldname());
		product_Item.flddianname.setText(product_list.get(position).get_flddianname() == null ? "" : product_list.get(position).get_flddianname());
		product_Item.fldsize.setText(product_list.get(position).get_fldsize() == null ? "" : product_list.get(position).get_fldsize());
		// Concatenating with an empty string turns the count into text for display.
		product_Item.fldnumlists.setText(product_list.get(position).get_fldnumlists() + "");
		product_Item.fldpice.setText(product_list.get(position).get_fldpice() == null ? "" : product_list.get(position).get_fldpice());
		product_Item.flddistance.setText(product_list.get(position).get_flddistance() == null ? "" : product_list.get(position).get_flddistance());
		// Only the exact string "true" counts. A null or any other value takes the reset branch.
		if (product_list.get(position).get_fldisactivity() != null&& product_list.get(position).get_fldisactivity().equals("true")) {
			// setFlags replaces the paint's whole flag set with strike-through alone.
			product_Item.fldpice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			product_Item._fldactiveprice.setText(product_list.get(position).get_fldactiveprice() == null ? ""
					: product_list.get(position).get_fldactiveprice());
		} else {
			// Clearing the flags removes any strike-through left on a recycled row.
			product_Item.fldpice.getPaint().setFlags(0);
			// Emptied so a recycled row does not show another product's sale price.
			product_Item._fldactiveprice.setText("");
		}
		// This must come after the holder is assigned above, because it updates the holder stored
		// in the field.
		isShowConner();
		return view;
	}

	public List<Product> getProduct_list() {
		return product_list;
	}

	public void setProduct_list(List<Product> product_list) {
		this.product_list = product_list;
	}

	private void isShowConner(){
		// If parsing fails this stays 0, and the icon is then hidden because the current time is
		// never below 0.
		long m12HaoTimeMillis = 0;
		// Parsing happens in the device's default time zone, so the exact cutoff instant depends
		// on it.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// parse reads only the date and the hours and minutes that match the pattern; any text
			// after that is ignored.
			Date m12hao = (Date) mSimpleDateFormat.parse("2016-11-12" + " " + "00:00:00");
			m12HaoTimeMillis = m12hao.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Before the cutoff the corner icon is visible, and from the cutoff on it is gone. Setting
		// it on every bind keeps recycled rows consistent with this rule.
		if(System.currentTimeMillis() < m12HaoTimeMillis){
			product_Item.mImgConner.setVisibility(View.VISIBLE);
		}else{
			product_Item.mImgConner.setVisibility(View.GONE);
		}
	}

}
