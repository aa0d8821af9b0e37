/*
 * Holds one direct-purchase top-up record as text fields with getters only.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:直购账户的充值记录
 */
public class DirectPurchaseInfo {
	private String adddate;
	private String moneys;
	private String ordernum;
	private String paymethod;

	public String getAdddate() {
		return adddate;
	}

	public String getMoneys() {
		return moneys;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public String getPaymethod() {
		return paymethod;
	}
}
