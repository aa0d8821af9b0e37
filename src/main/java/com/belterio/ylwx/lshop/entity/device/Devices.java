/*
 * Holds one device record as three strings, an id, a type name and an ownership marker, each read
 * and written through a plain getter and setter.
 */
package com.belterio.ylwx.lshop.entity.device;

/** 设备类实体*/
public class Devices {
	/** 设备id标示*/
	private String _id;
	/** 设备店名*/
	private String _typename;
	/** 返回是否老板所有*/
	private String _isold;
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String get_typename() {
		return _typename;
	}
	public void set_typename(String _typename) {
		this._typename = _typename;
	}
	public String get_isold() {
		return _isold;
	}
	public void set_isold(String _isold) {
		this._isold = _isold;
	}
}
