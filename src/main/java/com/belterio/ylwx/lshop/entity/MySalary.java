/*
 * Holds one salary record, with money and takemoney kept as separate strings.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:薪酬明细的一条记录
 */
public class MySalary {
	private String paymethod;
	private String date;
	private String money;
	private String takemoney;

	public String getPaymethod() {
		return paymethod;
	}

	public String getDate() {
		return date;
	}

	public String getMoney() {
		return money;
	}

	public String getTakemoney() {
		return takemoney;
	}
}
