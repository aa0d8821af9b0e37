/*
 * Holds the purchase choices made on a product detail page, Serializable so it can be passed
 * between screens.
 */
package com.belterio.ylwx.lshop.entity;

import java.io.Serializable;

/**
 * 描 述:商品详情中选择的购买信息;颜色和规格为"无"表示尚未选择,null表示商品无此选项
 */
public class OrderInfo implements Serializable {
	private String userid;
	private String proid;
	private String shopid;
	/**
	 * Defaults to one unit, stored as the text "1".
	 */
	private String count = "1";
	/**
	 * Colour and size both start at the "not chosen" marker; setting either to null marks the
	 * option as absent.
	 */
	private String color = "无";
	private String size = "无";

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getProid() {
		return proid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
