/*
 * Receives, by list position, the delete and show actions raised from FavoriteProductAdapter rows.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

public interface FavoriteProductCallback {
	public void delteFavoriteProduct(int position);

	public void showFavoriteProduct(int position);
}
