/*
 * Data holder with one int and four String fields, each with a get_/set_ pair that stores the
 * value as given.
 */
package com.belterio.ylwx.lshop.entity;

public class Banner {
	/**
	 * This is a primitive int, so it reads 0 before set_apptypeid is called, while the String
	 * fields read null.
	 */
	private int _apptypeid;
	private String _appurl;
	private String _pathurl;
	private String _photourl;
	private String _advertid;

	public int get_apptypeid() {
		return _apptypeid;
	}

	public void set_apptypeid(int _apptypeid) {
		this._apptypeid = _apptypeid;
	}

	public String get_appurl() {
		return _appurl;
	}

	public void set_appurl(String _appurl) {
		this._appurl = _appurl;
	}

	public String get_pathurl() {
		return _pathurl;
	}

	public void set_pathurl(String _pathurl) {
		this._pathurl = _pathurl;
	}

	public String get_photourl() {
		return _photourl;
	}

	public void set_photourl(String _photourl) {
		this._photourl = _photourl;
	}

	public String get_advertid() {
		return _advertid;
	}

	public void set_advertid(String _advertid) {
		this._advertid = _advertid;
	}
}
