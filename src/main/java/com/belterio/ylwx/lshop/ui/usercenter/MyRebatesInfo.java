/*
 * Holds one rebate record, which Gson fills from the record endpoint's JSON array for the rebate
 * list screen.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import java.io.Serializable;

public class MyRebatesInfo implements Serializable{
	/**
	 * Gson matches JSON keys to these field names, so renaming a field changes which key it reads.
	 * Every value is kept as a String.
	 */
	private String userid, ordernum ,moneys,paymethod,adddate;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMoneys() {
		return moneys;
	}

	public void setMoneys(String moneys) {
		this.moneys = moneys;
	}

	public String getPaymethod() {
		return paymethod;
	}

	public void setPaymethod(String paymethod) {
		this.paymethod = paymethod;
	}

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	
}
