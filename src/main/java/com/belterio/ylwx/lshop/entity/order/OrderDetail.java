/*
 * Holds one product line of an order, shared by checkout and order details.
 */
package com.belterio.ylwx.lshop.entity.order;

import java.io.Serializable;

/**
 * 描 述:订单中的一件商品(结算和订单详情共用)
 */
public class OrderDetail implements Serializable {
	private String pid;
	private String color;
	private String price;
	private String procount;
	private String proname;
	private String size;
	private String photourl;

	/**
	 * Leaves every field null.
	 */
	public OrderDetail() {
	}

	/**
	 * Fills every field except pid, which stays null until setPid is called.
	 */
	public OrderDetail(String color, String price, String procount, String proname, String size, String photourl) {
		this.color = color;
		this.price = price;
		this.procount = procount;
		this.proname = proname;
		this.size = size;
		this.photourl = photourl;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getColor() {
		return color;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Besides pid, price is the only field that can change after construction.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public String getProcount() {
		return procount;
	}

	public String getProname() {
		return proname;
	}

	public String getSize() {
		return size;
	}

	public String getPhotourl() {
		return photourl;
	}
}
