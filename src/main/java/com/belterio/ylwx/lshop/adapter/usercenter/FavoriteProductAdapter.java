/*
 * Shows FavoriteProduct entries, one favorite_product_item row each, with image, name and a
 * "￥"-prefixed price. Clicks on the row's button, name and image are forwarded by position to a
 * FavoriteProductCallback set with setProductCallback. Rows are recycled through a holder kept in
 * the view tag, and every bind reattaches the listeners so a reused row reports its current
 * position.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.FavoriteProduct;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class FavoriteProductAdapter extends BaseAdapter {
	private List<FavoriteProduct> mProductList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This may be null, and each click handler checks for that, so clicks are ignored until
	 * setProductCallback is called.
	 */
	private FavoriteProductCallback productCallback;

	public void setProductCallback(FavoriteProductCallback productCallback) {
		this.productCallback = productCallback;
	}

	public FavoriteProductAdapter(Context context,
			List<FavoriteProduct> productList) {
		mContext = context;
		mProductList = productList;

		mInflater = LayoutInflater.from(mContext);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		FavoriteProductItem fpItem;

		if (convertView == null) {
			fpItem = new FavoriteProductItem();
			convertView = mInflater.inflate(R.layout.favorite_product_item,
					null);
			ViewUtils.inject(fpItem, convertView);
			convertView.setTag(fpItem);
		} else {
			fpItem = (FavoriteProductItem) convertView.getTag();
		}

		FavoriteProduct product = (FavoriteProduct) getItem(position);

		// The image view and the product's getProductimg value are handed to the shared bitmap
		// utility on every bind, so a recycled row is pointed at the new item's image.
		BitmapHelp.getBitmapUtils(mContext).display(fpItem.imgPImage, product.getProductimg());
		fpItem.txtPName.setText(product.getProductname());
		// The price is concatenated as given; a price of 12.5 shows "￥12.5".
		fpItem.txtPrice.setText("￥" + product.getPrice());

		// The final position parameter is captured here, so the callback gets the index in
		// mProductList and not an id.
		fpItem.btnCFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (productCallback != null) {
					productCallback.delteFavoriteProduct(position);
				}
			}
		});
		// Name and image clicks both go to showFavoriteProduct, so either target opens the same
		// item.
		fpItem.txtPName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (productCallback != null) {
					productCallback.showFavoriteProduct(position);
				}
			}
		});
		fpItem.imgPImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (productCallback != null) {
					productCallback.showFavoriteProduct(position);
				}
			}
		});

		return convertView;
	}

	private class FavoriteProductItem {
		@ViewInject(R.id.favoriteitem_pimage)
		ImageView imgPImage;
		@ViewInject(R.id.favoriteitem_pname)
		TextView txtPName;
		@ViewInject(R.id.favoriteitem_price)
		TextView txtPrice;
		@ViewInject(R.id.favoriteitem_cfavorite)
		Button btnCFavorite;
	}
}
