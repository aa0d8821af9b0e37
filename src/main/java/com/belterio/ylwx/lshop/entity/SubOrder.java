/*
 * Gathers what one sub-order submission needs: cart ids, total money, the chosen user coupon,
 * extra price, detail lines, order info, jump and button types, activity type, flags for several
 * order kinds, and a company marker. Plain getters and setters move each value in and out. The
 * class implements Serializable, so the whole object can be written through Java serialization.
 */
package com.belterio.ylwx.lshop.entity;

import com.belterio.ylwx.lshop.entity.order.OrderDetail;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding or changing
 * fields stops earlier written copies from being read back. Writing also needs the OrderDetail
 * list and OrderInfo to be serializable at runtime.
 */
public class SubOrder implements Serializable {

	private String shopcartids;
	
	private String summoney;
	
	private String couponuserid;
	
	private String plusprice;

	private List<OrderDetail> orderDetails;
	
	private OrderInfo orderInfo;
	
	private String jumpType;
	
	private String btnType;
	
	private String activetype;
	
	/*是否是智能达比品接口*/
	private Boolean iszhinengdabipin = false;
	
	
	public String getActivetype() {
		return activetype;
	}


	public void setActivetype(String activetype) {
		this.activetype = activetype;
	}


	/**
	 * The Boolean flags start as false, but their setters accept null. Unboxing a null return in a
	 * condition throws NullPointerException.
	 */
	public Boolean getIsWeekDiscount() {
		return isWeekDiscount;
	}


	public void setIsWeekDiscount(Boolean isWeekDiscount) {
		this.isWeekDiscount = isWeekDiscount;
	}


	public Boolean getIsMonthDiscount() {
		return isMonthDiscount;
	}


	public void setIsMonthDiscount(Boolean isMonthDiscount) {
		this.isMonthDiscount = isMonthDiscount;
	}


	/*是否是周特惠*/
	private Boolean isWeekDiscount = false;
	/*是否是月特惠*/
	private Boolean isMonthDiscount = false;
	
	public Boolean getIszhinengdabipin() {
		return iszhinengdabipin;
	}


	public void setIszhinengdabipin(Boolean iszhinengdabipin) {
		this.iszhinengdabipin = iszhinengdabipin;
	}


	public String getCouponuserid() {
		return couponuserid;
	}


	public void setCouponuserid(String couponuserid) {
		this.couponuserid = couponuserid;
	}


	public String getPlusprice() {
		return plusprice;
	}


	public void setPlusprice(String plusprice) {
		this.plusprice = plusprice;
	}


	public String getShopcartids() {
		return shopcartids;
	}


	public void setShopcartids(String shopcartids) {
		this.shopcartids = shopcartids;
	}


	public String getSummoney() {
		return summoney;
	}


	public void setSummoney(String summoney) {
		this.summoney = summoney;
	}


	public List<OrderDetail> getOrderDetails() {
		return orderDetails;
	}


	public void setOrderDetails(List<OrderDetail> orderDetails) {
		this.orderDetails = orderDetails;
	}


	public OrderInfo getOrderInfo() {
		return orderInfo;
	}


	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}


	public String getJumpType() {
		return jumpType;
	}


	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}


	public String getBtnType() {
		return btnType;
	}


	public void setBtnType(String btnType) {
		this.btnType = btnType;
	}


	/**
	 * isZhiGou, isWeekDiscount and isMonthDiscount are declared below their accessors. Java allows
	 * this, and each still starts as false when the object is constructed.
	 */
	public Boolean getIsZhiGou() {
		return isZhiGou;
	}


	public void setIsZhiGou(Boolean isZhiGou) {
		this.isZhiGou = isZhiGou;
	}


	/*是否是直购的子订单*/
	private Boolean isZhiGou = false;


	public String getIscompany() {
		return iscompany;
	}


	public void setIscompany(String iscompany) {
		this.iscompany = iscompany;
	}


	/**
	 * Unlike the flags, iscompany is a string with no default. It stays null until setIscompany is
	 * called.
	 */
	private String iscompany;
	
}
