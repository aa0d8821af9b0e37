/*
 * Holds a product type's id, name and image address as plain strings, each with one getter and one
 * setter, and has no checks or logic of its own.
 */
package com.belterio.ylwx.lshop.entity;

public class ProductType {
	private String _fldautoid;
	private String _fldname;
	private String _fldphoeourl;

	public String get_fldautoid() {
		return _fldautoid;
	}

	public void set_fldautoid(String _fldautoid) {
		this._fldautoid = _fldautoid;
	}

	public String get_fldname() {
		return _fldname;
	}

	public void set_fldname(String _fldname) {
		this._fldname = _fldname;
	}

	public String get_fldphoeourl() {
		return _fldphoeourl;
	}

	public void set_fldphoeourl(String _fldphoeourl) {
		this._fldphoeourl = _fldphoeourl;
	}

}
