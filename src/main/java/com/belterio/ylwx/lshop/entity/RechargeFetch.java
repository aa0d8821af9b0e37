/*
 * Holds withdrawal data: the amount that can be taken, the cantakesign value, and the bank name,
 * card number and account holder name. All are read-only strings.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:可提现金额与银行卡信息
 */
public class RechargeFetch {
	private String cantakemoney;
	private String cantakesign;
	private String bankname;
	private String bankcardnum;
	private String bankusername;

	public String getCantakemoney() {
		return cantakemoney;
	}

	public String getCantakesign() {
		return cantakesign;
	}

	public String getBankname() {
		return bankname;
	}

	public String getBankcardnum() {
		return bankcardnum;
	}

	public String getBankusername() {
		return bankusername;
	}
}
