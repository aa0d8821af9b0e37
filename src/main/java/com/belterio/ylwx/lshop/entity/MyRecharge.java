/*
 * Holds one balance record as four text fields.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:钱包余额明细的一条记录
 */
public class MyRecharge {
	private String name;
	private String date;
	private String money;
	private String ordernum;

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getMoney() {
		return money;
	}

	public String getOrdernum() {
		return ordernum;
	}
}
