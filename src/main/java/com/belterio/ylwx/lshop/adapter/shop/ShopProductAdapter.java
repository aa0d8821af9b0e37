/*
 * Shows a shop's products as rows with a photo, name and price, plus a corner badge that is
 * visible only before a fixed cutoff moment. Rows are recycled through a holder kept in each
 * view's tag. getView stores the current holder in the shopProductItem field and then calls
 * isShowConner, which reads that field, so the badge method only works right after getView has set
 * it.
 */
package com.belterio.ylwx.lshop.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ShopProductAdapter extends BaseAdapter {

	private Context mContext;
	private List<Product> productList;
	private LayoutInflater mInflater;

	public ShopProductAdapter(Context context, List<Product> products) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.productList = products;

	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			shopProductItem = new ShopProductItem();

			convertView = mInflater.inflate(R.layout.shop_product_item,
					null);
			ViewUtils.inject(shopProductItem, convertView); // 注入view和事件
			convertView.setTag(shopProductItem);
		} else {
			shopProductItem = (ShopProductItem) convertView.getTag();
		}

		Product product = productList.get(position);
		if (product != null) {

			// A non-empty photo URL is loaded through BitmapHelp.getBitmapUtils. Otherwise the
			// placeholder drawable is set, which also replaces any image a recycled row was still
			// showing.
			if (StringUtils.isNotEmpty(product.get_fldphotourl())) {
				BitmapHelp.getBitmapUtils(mContext).display(shopProductItem.imgProductImage,
						product.get_fldphotourl());
			} else {
				shopProductItem.imgProductImage.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.midlleimagebg));
			}

			shopProductItem.txtProductName.setText(product.get_fldname());

			// A null get_fldisactivity() shows the regular price. The activity price is shown
			// without the "￥" prefix.
			if (StringUtils.isNotEmpty(product.get_fldactiveprice()) && "true".equals(product.get_fldisactivity())) {
				shopProductItem.txtProductPrice.setText(product.get_fldactiveprice());
			} else {
				// This branch also covers an empty activity price while the activity flag is
				// "true", so the regular price is shown with the ￥ prefix.
				shopProductItem.txtProductPrice.setText("￥" + product.get_fldpice());
			}

			// Runs for every non-null product, so the badge is reset on each bind instead of being
			// carried over from a recycled row.
			isShowConner();

		}

		return convertView;
	}

	// 在 2016-11-12 之前显示角标
	private void isShowConner() {
		// The pattern has no seconds field; parse reads from the start of the text and ignores
		// anything after the minutes, so the trailing ":00" does not raise a ParseException.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date m12hao;
		// If parsing fails, the cutoff stays 0, the current time is never below it, and the badge
		// is hidden.
		long m12HaoTimeMillis = 0;
		try {
			m12hao = mSimpleDateFormat.parse("2016-11-12 00:00:00");
			m12HaoTimeMillis = m12hao.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (System.currentTimeMillis() < m12HaoTimeMillis) {
			shopProductItem.mImgConner.setVisibility(View.VISIBLE);
		} else {
			shopProductItem.mImgConner.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the holder of the row most recently bound by getView; it is overwritten on each call
	 * and shared with isShowConner, so it is only meaningful during that call.
	 */
	private ShopProductItem shopProductItem;

	private class ShopProductItem {

		@ViewInject(R.id.img_shop_all_productImg)
		ImageView imgProductImage; // 产品照片

		@ViewInject(R.id.txt_shop_all_productname)
		TextView txtProductName; // 产品名称

		@ViewInject(R.id.txt_shop_all_productprice)
		TextView txtProductPrice; // 产品价格

		@ViewInject(R.id.img_conner)
		ImageView mImgConner; // 角标

	}
}
