/*
 * Holds six String fields, phoneimei among them, each read and replaced through a plain getter and
 * setter. No value is validated, and unset fields read null.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * IMEI码补贴实体
 * 
 */
public class IMEIRebates {
	private String counts;
	private String haveback;
	private String phoneimei;
	private String subback;
	private String typeid;
	private String typename;

	/**
	 * counts is kept as text, so a caller wanting a number must parse it and handle null.
	 */
	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getHaveback() {
		return haveback;
	}

	public void setHaveback(String haveback) {
		this.haveback = haveback;
	}

	public String getPhoneimei() {
		return phoneimei;
	}

	public void setPhoneimei(String phoneimei) {
		this.phoneimei = phoneimei;
	}

	public String getSubback() {
		return subback;
	}

	public void setSubback(String subback) {
		this.subback = subback;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

}
