/*
 * Holds a Sunday discount order. It is like Order but fully read-only, and address is a single
 * line of text rather than an Address object, so any part of it has to be taken from that string.
 * Line items reuse OrderDetail, which keeps the whole object Serializable.
 */
package com.belterio.ylwx.lshop.entity.order;

import java.io.Serializable;
import java.util.List;

/**
 * 描 述:优惠星期天订单;address为"省,市,区,详细地址,姓名(电话)"形式的一行文字
 */
public class SundayOrder implements Serializable {
	private String id;
	private String orderid;
	private String adddate;
	private String summoney;
	private String paymethod;
	private String orderremark;
	private String prostate;
	private String address;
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

	public String getPaymethod() {
		return paymethod;
	}

	public String getOrderremark() {
		return orderremark;
	}

	public String getProstate() {
		return prostate;
	}

	public String getAddress() {
		return address;
	}

	public List<OrderDetail> getOrderdetails() {
		return orderdetails;
	}
}
