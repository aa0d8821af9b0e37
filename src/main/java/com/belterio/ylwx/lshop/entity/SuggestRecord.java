/*
 * Holds one submitted fan record: the fan's name, the date added and two IMEI strings, exposed
 * through getters only.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:已提交的粉丝记录的一条
 */
public class SuggestRecord {
	private String fansname;
	private String adddate;
	private String imei1;
	private String imei2;

	public String getFansname() {
		return fansname;
	}

	public String getAdddate() {
		return adddate;
	}

	public String getImei1() {
		return imei1;
	}

	public String getImei2() {
		return imei2;
	}
}
