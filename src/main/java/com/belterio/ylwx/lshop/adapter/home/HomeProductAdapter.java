/*
 * Feeds product tiles built as HomeProductItem custom views, each showing image, name and a price.
 * The price comes from the activity price or the regular price according to the activity flag.
 * getView writes the view being bound into the productItem field before calling isShowConner. That
 * method reads the field to toggle the tile's corner image against a fixed cutoff time, so the
 * call order matters.
 */
package com.belterio.ylwx.lshop.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belterio.ylwx.lshop.controls.HomeProductItem;
import com.belterio.ylwx.lshop.entity.Product;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeProductAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Product> mProductList;
	private HomeProductItem productItem;
	/**
	 * Starts as true. A change applies only to tiles bound later, because each getView pushes the
	 * value into its tile.
	 */
	private Boolean mDisplayPrice = true;

	public List<Product> getmProductList() {
		return mProductList;
	}

	/**
	 * Swapping the list takes effect immediately for getCount and getItem.
	 */
	public void setmProductList(List<Product> mProductList) {
		this.mProductList = mProductList;
	}

	public HomeProductAdapter(Context context, List<Product> aList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mProductList = aList;
	}

	public Boolean getDisplayPrice() {
		return mDisplayPrice;
	}

	public void setDisplayPrice(Boolean displayPrice) {
		this.mDisplayPrice = displayPrice;
	}

	@Override
	public int getCount() {
		return mProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reusing convertView relies on every view returned here being a HomeProductItem, which
		// makes the cast valid.
		if (convertView == null) {
			productItem = new HomeProductItem(mContext);
		} else {
			productItem = (HomeProductItem) convertView;
		}

		Product _a_product = (Product) getItem(position);
		productItem.setProductImage(_a_product.get_fldphotourl());
		productItem.setProductName(_a_product.get_fldname());

		// The flag must equal "true" exactly. Anything else, null included, shows the regular
		// price.
		if ("true".equals(_a_product.get_fldisactivity())) {
			productItem.setProductPrice(_a_product.get_fldactiveprice());
		} else {
			productItem.setProductPrice(_a_product.get_fldpice());
		}
		productItem.setDisplayPrice(getDisplayPrice());
		// The tile's tag holds the Product, so whoever handles the tile can read the product it
		// shows.
		productItem.setTag(_a_product);
		
		isShowConner() ;
		
		return productItem;
	}
	
	
	private void isShowConner() {

		// Built and parsed on every row bind, so each call recomputes the same cutoff.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long m12HaoTimeMillis = 0;
		try {
			Date m12hao = mSimpleDateFormat.parse("2016-11-12 00:00:00");
			m12HaoTimeMillis = m12hao.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Before the cutoff the corner is VISIBLE, afterwards GONE, which also removes its space
		// from the tile layout.
		if(System.currentTimeMillis() < m12HaoTimeMillis){
			productItem.getmImgConner().setVisibility(View.VISIBLE);
		}else{
			productItem.getmImgConner().setVisibility(View.GONE);
		}

	}

}
