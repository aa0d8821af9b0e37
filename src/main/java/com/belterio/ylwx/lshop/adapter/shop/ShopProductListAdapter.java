/*
 * Shows product list entries as rows with an image, name and sale price, using the same row layout
 * and view ids as the shop product rows but setting no badge. Rows are inflated once and recycled
 * through a holder stored in each view's tag. getView rebinds the image, name and price from the
 * entry at the given position.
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
import com.belterio.ylwx.lshop.entity.ProductList;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ShopProductListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductList> productList;
	private LayoutInflater mInflater;

	public ShopProductListAdapter(Context context, List<ProductList> products) {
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
		// The holder is a local here, so each call touches only the row it is binding.
		ShopProductItem shopProductItem;
		if (convertView == null) {
			shopProductItem = new ShopProductItem();

			convertView = mInflater.inflate(R.layout.shop_product_item,
					null);
			ViewUtils.inject(shopProductItem, convertView); // 注入view和事件
			convertView.setTag(shopProductItem);
		} else {
			shopProductItem = (ShopProductItem) convertView.getTag();
		}

		ProductList product = productList.get(position);
		// A null entry is skipped, and the row is returned without being rebound.
		if (product != null) {

			// A non-empty image URL is loaded through BitmapHelp.getBitmapUtils. Otherwise the
			// placeholder drawable is set, which replaces the image a recycled row had.
			if (StringUtils.isNotEmpty(product.get_img())) {
				BitmapHelp.getBitmapUtils(mContext).display(shopProductItem.imgProductImage,
						product.get_img());
			} else {
				shopProductItem.imgProductImage.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.midlleimagebg));
			}

			// The name comes from get_proname, while the entry's image and price come from get_img
			// and get_saleprice.
			shopProductItem.txtProductName.setText(product.get_proname());

			// Shows a non-empty sale price with the "￥" prefix, and an empty or null one as blank.
			if (StringUtils.isEmpty(product.get_saleprice())) {
				shopProductItem.txtProductPrice.setText(product.get_saleprice());
			} else {
				shopProductItem.txtProductPrice.setText("￥" + product.get_saleprice());
			}

		}

		return convertView;
	}

	private class ShopProductItem {

		@ViewInject(R.id.img_shop_all_productImg)
		ImageView imgProductImage; // 产品照片

		@ViewInject(R.id.txt_shop_all_productname)
		TextView txtProductName; // 产品名称

		@ViewInject(R.id.txt_shop_all_productprice)
		TextView txtProductPrice; // 产品价格

	}
}
