/*
 * Holds one favourited shop with its ids, logo, name and address as text.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:收藏的店铺
 */
public class FavoriteShop {
	/**
	 * The ids here are strings, compared as text rather than numbers.
	 */
	private String _collectionid;
	private String _usershopid;
	private String _userid;
	private String shoplogo;
	private String shopname;
	private String shopaddress;

	public String get_collectionid() {
		return _collectionid;
	}

	public String get_usershopid() {
		return _usershopid;
	}

	public String get_userid() {
		return _userid;
	}

	public String getShoplogo() {
		return shoplogo;
	}

	public String getShopname() {
		return shopname;
	}

	public String getShopaddress() {
		return shopaddress;
	}
}
