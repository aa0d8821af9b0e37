/*
 * Holds a shipping address for an order: id, recipient name, phone and address text, all mutable
 * strings. It must be Serializable because Order is Serializable and holds an Address field.
 */
package com.belterio.ylwx.lshop.entity.order;

import java.io.Serializable;

/**
 * 描 述:订单的收货地址
 */
public class Address implements Serializable {
	private String addressid;
	private String username;
	private String userphone;
	private String useraddress;

	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getUseraddress() {
		return useraddress;
	}

	public void setUseraddress(String useraddress) {
		this.useraddress = useraddress;
	}
}
