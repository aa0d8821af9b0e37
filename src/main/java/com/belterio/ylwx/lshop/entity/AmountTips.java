/*
 * Holds one bonus-amount record as three text fields with getters only.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:惊喜金额(充值赠送)的一条记录
 */
public class AmountTips {
	private String content;
	private String money;
	private String signMoney;

	public String getContent() {
		return content;
	}

	public String getMoney() {
		return money;
	}

	public String getSignMoney() {
		return signMoney;
	}
}
