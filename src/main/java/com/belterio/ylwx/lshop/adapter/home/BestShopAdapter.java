/*
 * Feeds a grid of shops from a list of BestShop records, one GridShopItem per cell. When the grid
 * hands back a recycled cell it is refilled in place rather than rebuilt, so every field shown
 * must be set on each call.
 */
package com.belterio.ylwx.lshop.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belterio.ylwx.lshop.controls.GridShopItem;
import com.belterio.ylwx.lshop.entity.BestShop;

import java.util.List;

/**
 * 描 述:首页附近商铺的适配器，每格是一个 GridShopItem
 */
public class BestShopAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held exactly as passed, not copied; getCount and getItem read it directly, so a null list
	 * throws on first use.
	 */
	private List<BestShop> mShopList;

	public BestShopAdapter(Context context, List<BestShop> aList) {
		this.mContext = context;
		mShopList = aList;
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
		// The id is just the position, so ids shift when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridShopItem shopItem;
		if (convertView == null) {
			shopItem = new GridShopItem(mContext);
		} else {
			// The cast assumes every recycled view came from this adapter; any other view type
			// would throw ClassCastException.
			shopItem = (GridShopItem) convertView;
		}
		BestShop shop = (BestShop) getItem(position);
		shopItem.setShopName(shop.get_flddianname());
		shopItem.setShopImage(shop.get_fldphotourl());
		shopItem.setShopId(shop.get_flduserdetailid());
		// The whole BestShop rides on the view's tag, so a click handler can read it back without
		// going through the list.
		shopItem.setTag(shop);
		return shopItem;
	}
}
