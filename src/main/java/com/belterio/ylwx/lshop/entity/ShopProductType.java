/*
 * Holds a shop's product category. id and typename are read-only; shopId is set by the client and
 * has no getter.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:店铺商品类别
 */
public class ShopProductType {
	/** 类别id */
	private String id;
	/** 类别名称 */
	private String typename;
	/** 所属店铺(客户端设置) */
	private String shopId;

	public String getId() {
		return id;
	}

	public String getTypename() {
		return typename;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
}
