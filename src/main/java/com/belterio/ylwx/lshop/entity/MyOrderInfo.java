/*
 * Holds one order list row; ids, state and amount are all strings with getters only.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:我的订单列表的一行(普通、智能、周月折扣和星期天订单)
 */
public class MyOrderInfo {
	private String id;
	private String orderid;
	private String proname;
	private String prostate;
	private String adddate;
	private String summoney;

	public String getId() {
		return id;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getProname() {
		return proname;
	}

	public String getProstate() {
		return prostate;
	}

	public String getAdddate() {
		return adddate;
	}

	public String getSummoney() {
		return summoney;
	}
}
