/*
 * Holds order data used both at checkout and in order details. Most fields are read-only strings.
 * Only deliverymethod, paymethod and address have setters, so checkout can fill in the delivery,
 * payment and shipping choices on an existing Order. Money values such as summoney and plusprice
 * stay strings.
 */
package com.belterio.ylwx.lshop.entity.order;

import java.io.Serializable;
import java.util.List;

/**
 * 描 述:订单(结算时填写,订单详情接口返回)
 */
public class Order implements Serializable {
	private String id;
	private String orderid;
	private String adddate;
	private String summoney;
	private String deliverymethod;
	private String paymethod;
	private String orderremark;
	private String plusprice;
	/** 订单状态:待付款、待发货、待收货、交易完成、订单已取消 */
	private String prostate;
	private Address address;
	/**
	 * OrderDetail is Serializable too. The whole order can therefore be serialized as long as the
	 * list implementation is.
	 */
	private List<OrderDetail> orderdetails;

	public String getId() {
		return id;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getAdddate() {
		return adddate;
	}

	public String getSummoney() {
		return summoney;
	}

	public String getDeliverymethod() {
		return deliverymethod;
	}

	public void setDeliverymethod(String deliverymethod) {
		this.deliverymethod = deliverymethod;
	}

	public String getPaymethod() {
		return paymethod;
	}

	public void setPaymethod(String paymethod) {
		this.paymethod = paymethod;
	}

	public String getOrderremark() {
		return orderremark;
	}

	public String getPlusprice() {
		return plusprice;
	}

	public String getProstate() {
		return prostate;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public List<OrderDetail> getOrderdetails() {
		return orderdetails;
	}
}
