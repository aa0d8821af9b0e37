/*
 * Holds one delivery address as text fields with getters and setters. It is Serializable, so it
 * can be passed wherever Java serialization is used.
 */
package com.belterio.ylwx.lshop.entity;

import java.io.Serializable;

/**
 * 描 述:收货地址
 */
public class DeliveryAddress implements Serializable {
	private String _id;
	private String _username;
	private String _phone;
	private String _province;
	private String _city;
	private String _country;
	private String _address;
	/**
	 * Kept as text; nothing in this class turns it into a boolean.
	 */
	private String _isdefault;
	/**
	 * Has only a setter; no method in this class reads it.
	 */
	private boolean isModify;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_username() {
		return _username;
	}

	public void set_username(String _username) {
		this._username = _username;
	}

	public String get_phone() {
		return _phone;
	}

	public void set_phone(String _phone) {
		this._phone = _phone;
	}

	public String get_province() {
		return _province;
	}

	public void set_province(String _province) {
		this._province = _province;
	}

	public String get_city() {
		return _city;
	}

	public void set_city(String _city) {
		this._city = _city;
	}

	public String get_country() {
		return _country;
	}

	public void set_country(String _country) {
		this._country = _country;
	}

	public String get_address() {
		return _address;
	}

	public void set_address(String _address) {
		this._address = _address;
	}

	public String get_isdefault() {
		return _isdefault;
	}

	public void set_isdefault(String _isdefault) {
		this._isdefault = _isdefault;
	}

	public void setModify(boolean isModify) {
		this.isModify = isModify;
	}
}
