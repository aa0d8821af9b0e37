/*
 * Holds a product picked by the shake game: product, shop and activity ids plus image and name,
 * all read-only. The ids are strings, so the "0" activity case is a string comparison.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:摇一摇(游戏)摇到的商品
 */
public class ShakeProduct {
	/** 商品id */
	private String pid;
	/** 店铺id */
	private String shopid;
	/** 活动id,"0"为没有活动 */
	private String activityid;
	/** 商品图片 */
	private String proimg;
	/** 商品名称 */
	private String proname;

	public String getPid() {
		return pid;
	}

	public String getShopid() {
		return shopid;
	}

	public String getActivityid() {
		return activityid;
	}

	public String getProimg() {
		return proimg;
	}

	public String getProname() {
		return proname;
	}
}
