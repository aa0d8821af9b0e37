/*
 * Receives, by list position, the delete and show actions raised from FavoriteShopAdapter rows.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

public interface FavoriteShopCallback {
	public void deleteFavoriteShop(int postion);

	public void showFavoriteShop(int position);
}
