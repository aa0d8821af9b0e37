/*
 * Holds one favourited product; all values, including price, are strings.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:收藏的商品
 */
public class FavoriteProduct {
	/**
	 * Together with _spid and _usershopid, these ids are returned exactly as received.
	 */
	private String _collectionid;
	private String _spid;
	private String _usershopid;
	private String productimg;
	private String productname;
	private String price;

	public String get_collectionid() {
		return _collectionid;
	}

	public String get_spid() {
		return _spid;
	}

	public String get_usershopid() {
		return _usershopid;
	}

	public String getProductimg() {
		return productimg;
	}

	public String getProductname() {
		return productname;
	}

	public String getPrice() {
		return price;
	}
}
