/*
 * Holds one coupon for order use: its type, minimum spend, amount and user coupon id as strings,
 * plus a selection flag. The class implements Serializable.
 */
package com.belterio.ylwx.lshop.entity.order;

import java.io.Serializable;

public class Coupon implements Serializable {
	
	/*优惠券类型*/
	private String coupontype;
	/*满多少可用*/
	private String minmoney;
	/*多少（折）*/
	private String moneys;
	/*优惠券id*/
	private String usercouponid;
	
	/**
	 * Starts unchecked for each new coupon, and setCheck changes it. Nothing here clears the flag
	 * on other coupons when one is checked.
	 */
	private boolean isCheck = false;

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getCoupontype() {
		return coupontype;
	}

	public void setCoupontype(String coupontype) {
		this.coupontype = coupontype;
	}

	public String getMinmoney() {
		return minmoney;
	}

	public void setMinmoney(String minmoney) {
		this.minmoney = minmoney;
	}

	public String getMoneys() {
		return moneys;
	}

	public void setMoneys(String moneys) {
		this.moneys = moneys;
	}

	public String getUsercouponid() {
		return usercouponid;
	}

	public void setUsercouponid(String usercouponid) {
		this.usercouponid = usercouponid;
	}

}
