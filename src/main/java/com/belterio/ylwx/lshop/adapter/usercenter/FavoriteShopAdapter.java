/*
 * Shows FavoriteShop entries, one favorite_shop_item row each, with logo, name and address. The
 * row button and the name and logo clicks are passed by position to a FavoriteShopCallback. Rows
 * are recycled through a holder stored in the view tag. Each bind rebinds the texts and image and
 * replaces the listeners, so a reused row reports the position it now displays.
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
import com.belterio.ylwx.lshop.entity.FavoriteShop;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class FavoriteShopAdapter extends BaseAdapter {
	private List<FavoriteShop> mShopList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This may be null, and every listener checks for it, so clicks do nothing until
	 * setShopCallback is called.
	 */
	private FavoriteShopCallback shopCallback;

	public void setShopCallback(FavoriteShopCallback shopCallback) {
		this.shopCallback = shopCallback;
	}

	public FavoriteShopAdapter(Context context, List<FavoriteShop> shopList) {
		mContext = context;
		mShopList = shopList;

		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mShopList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FavoriteShopItem shopItem;

		if (convertView == null) {
			shopItem = new FavoriteShopItem();
			convertView = mInflater.inflate(R.layout.favorite_shop_item, null);
			ViewUtils.inject(shopItem, convertView);
			convertView.setTag(shopItem);
		} else {
			shopItem = (FavoriteShopItem) convertView.getTag();
		}

		FavoriteShop shop = (FavoriteShop) getItem(position);

		// The logo is requested again on every bind, which points a recycled row at the current
		// shop's logo.
		BitmapHelp.getBitmapUtils(mContext).display(shopItem.imgShopLogo, shop.getShoplogo());
		shopItem.txtShopName.setText(shop.getShopname());
		shopItem.txtShopAdress.setText(shop.getShopaddress());

		// The position is captured from the final parameter, so it is the index into mShopList at
		// bind time.
		shopItem.btnCFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (shopCallback != null) {
					shopCallback.deleteFavoriteShop(position);
				}
			}
		});
		// The name and the logo both lead to showFavoriteShop for the same position.
		shopItem.txtShopName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shopCallback != null) {
					shopCallback.showFavoriteShop(position);
				}
			}
		});
		shopItem.imgShopLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shopCallback != null) {
					shopCallback.showFavoriteShop(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * The ids must exist in favorite_shop_item for ViewUtils.inject to fill these fields.
	 */
	private class FavoriteShopItem {

		@ViewInject(R.id.favoriteitem_shoplogo)
		ImageView imgShopLogo;
		@ViewInject(R.id.favoriteitem_shopname)
		TextView txtShopName;
		@ViewInject(R.id.favoriteitem_adress)
		TextView txtShopAdress;
		@ViewInject(R.id.favoriteitem_csfavorite)
		Button btnCFavorite;
	}
}
