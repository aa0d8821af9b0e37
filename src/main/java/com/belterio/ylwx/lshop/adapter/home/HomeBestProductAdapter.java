/*
 * Feeds product tiles built as HomeBestProductItem custom views, each showing image, name and a
 * price. The price is the activity price or the regular price depending on the product's activity
 * flag. getView stores the view it is binding in the productItem field and then calls
 * isShowConner, which reads that field. That method shows or hides the tile's corner image
 * depending on whether the current time is before a fixed cutoff. The field must therefore be
 * assigned before that call.
 */
package com.belterio.ylwx.lshop.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belterio.ylwx.lshop.controls.HomeBestProductItem;
import com.belterio.ylwx.lshop.entity.Product;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeBestProductAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Product> mProductList;
	private HomeBestProductItem productItem;
	/**
	 * Defaults to true. A change reaches only tiles bound after it, because getView copies the
	 * value into each tile.
	 */
	private Boolean mDisplayPrice = true;

	public List<Product> getmProductList() {
		return mProductList;
	}

	/**
	 * Replaces the backing list. getCount and getItem read the new list immediately.
	 */
	public void setmProductList(List<Product> mProductList) {
		this.mProductList = mProductList;
	}

	public HomeBestProductAdapter(Context context, List<Product> aList) {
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
		
		// A recycled convertView is cast straight to the tile type, since this adapter only ever
		// returns HomeBestProductItem views.
		if (convertView == null) {
			productItem = new HomeBestProductItem(mContext);
		} else {
			productItem = (HomeBestProductItem) convertView;
		}

		Product _a_product = (Product) getItem(position);
		productItem.setProductImage(_a_product.get_fldphotourl());
		productItem.setProductName(_a_product.get_fldname());

		// Only the exact string "true" selects the activity price. null, "TRUE" or any other value
		// falls back to the regular price.
		if ("true".equals(_a_product.get_fldisactivity())) {
			productItem.setProductPrice(_a_product.get_fldactiveprice());
		} else {
			productItem.setProductPrice(_a_product.get_fldpice());
		}
		productItem.setDisplayPrice(getDisplayPrice());
		// The bound Product is kept as the view's tag, so code holding the tile can get back to
		// its product.
		productItem.setTag(_a_product);
		
		isShowConner() ;
		
		return productItem;
	}
	
	
	private void isShowConner() {

		// The cutoff is parsed again on every call and is not cached between rows.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long m12HaoTimeMillis = 0;
		try {
			Date m12hao = mSimpleDateFormat.parse("2016-11-12 00:00:00");
			m12HaoTimeMillis = m12hao.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// GONE, not INVISIBLE, so the corner image also gives up its layout space once the cutoff
		// has passed.
		if(System.currentTimeMillis() < m12HaoTimeMillis){
			productItem.getmImgConner().setVisibility(View.VISIBLE);
		}else{
			productItem.getmImgConner().setVisibility(View.GONE);
		}

	}

}
