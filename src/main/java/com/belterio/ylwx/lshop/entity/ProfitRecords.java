/*
 * Holds one income record: the fan's name, the amount, the payment method and the date added, all
 * read-only strings.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:收益记录的一条
 */
public class ProfitRecords {
	private String fansname;
	private String moneys;
	private String paymethod;
	private String adddate;

	public String getFansname() {
		return fansname;
	}

	public String getMoneys() {
		return moneys;
	}

	public String getPaymethod() {
		return paymethod;
	}

	public String getAdddate() {
		return adddate;
	}
}
