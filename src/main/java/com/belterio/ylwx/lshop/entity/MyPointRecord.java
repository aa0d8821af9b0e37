/*
 * Holds one points record, whose points value is kept as text.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:积分记录
 */
public class MyPointRecord {
	private String name;
	private String date;
	private String integral;
	private String ordernum;

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getIntegral() {
		return integral;
	}

	public String getOrdernum() {
		return ordernum;
	}
}
