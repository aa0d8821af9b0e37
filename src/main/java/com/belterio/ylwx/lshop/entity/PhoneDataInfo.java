/*
 * Holds one user's row of phone activity data: date added, fan count, two IMEI strings, a money
 * amount, username and upusername. All are strings with getters only.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:手机活动的用户数据
 */
public class PhoneDataInfo {
	private String adddate;
	private String fanscount;
	private String imei1;
	private String imei2;
	private String mymoney;
	private String username;
	private String upusername;

	public String getAdddate() {
		return adddate;
	}

	public String getFanscount() {
		return fanscount;
	}

	public String getImei1() {
		return imei1;
	}

	public String getImei2() {
		return imei2;
	}

	public String getMymoney() {
		return mymoney;
	}

	public String getUsername() {
		return username;
	}

	public String getUpusername() {
		return upusername;
	}
}
