/*
 * Serializable holder for seven String fields, each read and replaced by a get_/set_ pair with no
 * checks. Fields that were never set read null.
 */
package com.belterio.ylwx.lshop.entity;

import java.io.Serializable;

/**
 * 最佳店铺类
 * 
 */
public class BestShop implements Serializable {
	/**
	 * No serialVersionUID is declared, so the runtime derives one from the class structure.
	 * Adding, removing or renaming fields changes it, and instances serialized earlier then fail
	 * to deserialize.
	 */
	private String _fldbackup2;
	private String _fldbackup3;
	private String _flduserdetailid;
	private String _flddianname;
	private String _fldphotourl;
	private String _flduserid;
	private String _fldusername;

	public String get_fldbackup2() {
		return _fldbackup2;
	}

	public void set_fldbackup2(String _fldbackup2) {
		this._fldbackup2 = _fldbackup2;
	}

	public String get_fldbackup3() {
		return _fldbackup3;
	}

	public void set_fldbackup3(String _fldbackup3) {
		this._fldbackup3 = _fldbackup3;
	}

	public String get_flduserdetailid() {
		return _flduserdetailid;
	}

	public void set_flduserdetailid(String _flduserdetailid) {
		this._flduserdetailid = _flduserdetailid;
	}

	public String get_flddianname() {
		return _flddianname;
	}

	public void set_flddianname(String _flddianname) {
		this._flddianname = _flddianname;
	}

	public String get_fldphotourl() {
		return _fldphotourl;
	}

	public void set_fldphotourl(String _fldphotourl) {
		this._fldphotourl = _fldphotourl;
	}

	public String get_flduserid() {
		return _flduserid;
	}

	public void set_flduserid(String _flduserid) {
		this._flduserid = _flduserid;
	}

	public String get_fldusername() {
		return _fldusername;
	}

	/**
	 * A null argument is accepted and simply clears the field again.
	 */
	public void set_fldusername(String _fldusername) {
		this._fldusername = _fldusername;
	}
}
