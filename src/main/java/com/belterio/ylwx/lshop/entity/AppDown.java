/*
 * Holds two strings, BossApp and ShopApp, read and replaced through plain getters and setters;
 * both start null.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 获取App下载地址的实体
 * 
 */
public class AppDown {
	private String BossApp;
	private String ShopApp;
	public String getBossApp() {
		return BossApp;
	}
	public void setBossApp(String bossApp) {
		BossApp = bossApp;
	}
	public String getShopApp() {
		return ShopApp;
	}
	public void setShopApp(String shopApp) {
		ShopApp = shopApp;
	}

}
