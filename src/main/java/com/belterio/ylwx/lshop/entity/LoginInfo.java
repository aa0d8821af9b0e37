/*
 * Serializable data holder for 34 String fields. Every field has a get_/set_ pair that returns or
 * overwrites it with no checks, conversion or copying.
 */
package com.belterio.ylwx.lshop.entity;

import java.io.Serializable;

/**
 * equals and hashCode are not overridden, so two instances with equal field values still compare
 * unequal and count as separate keys in hash collections.
 */
public class LoginInfo implements Serializable {
	/**
	 * No serialVersionUID is declared, so the runtime computes one from the class shape. Adding,
	 * removing or renaming any field changes it, and objects serialized before the change no
	 * longer deserialize.
	 */
	private String _city;
	private String _country;
	private String _fldbackup1;
	private String _fldbackup2;
	private String _fldbackup3;
	private String _fldcardnum;
	private String _fldcreateadminid;
	private String _fldcreateadminname;
	private String _flddatecreate;
	private String _flddatelastlogin;
	private String _fldemail;
	private String _fldimei;
	private String _fldintegral;
	private String _fldisdelect;
	private String _fldislanding;
	private String _fldissuper;
	private String _fldlastip;
	private String _fldlogintype;
	private String _fldmid;
	private String _fldmonery;
	private String _fldnetcode;
	private String _fldparentid;
	/**
	 * This field is not transient, so its value is written out with every other field whenever the
	 * object is serialized.
	 */
	private String _fldpassword;
	private String _fldphotourl;
	private String _fldredpaper;
	private String _fldreview;
	private String _fldserialnum;
	private String _fldstatus;
	private String _fldtype;
	private String _flduser_remark;
	private String _flduserdesc;
	private String _flduserid;
	private String _fldusername;
	private String _province;

	/**
	 * Accessor names keep the field's leading underscore, so JavaBeans introspection derives
	 * property names such as _city from them.
	 */
	public String get_city() {
		return _city;
	}

	/**
	 * This stores the reference as passed; null is accepted and makes the getter return null
	 * again.
	 */
	public void set_city(String _city) {
		this._city = _city;
	}

	public String get_country() {
		return _country;
	}

	public void set_country(String _country) {
		this._country = _country;
	}

	public String get_fldbackup1() {
		return _fldbackup1;
	}

	public void set_fldbackup1(String _fldbackup1) {
		this._fldbackup1 = _fldbackup1;
	}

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

	public String get_fldcardnum() {
		return _fldcardnum;
	}

	public void set_fldcardnum(String _fldcardnum) {
		this._fldcardnum = _fldcardnum;
	}

	public String get_fldcreateadminid() {
		return _fldcreateadminid;
	}

	public void set_fldcreateadminid(String _fldcreateadminid) {
		this._fldcreateadminid = _fldcreateadminid;
	}

	public String get_fldcreateadminname() {
		return _fldcreateadminname;
	}

	public void set_fldcreateadminname(String _fldcreateadminname) {
		this._fldcreateadminname = _fldcreateadminname;
	}

	public String get_flddatecreate() {
		return _flddatecreate;
	}

	public void set_flddatecreate(String _flddatecreate) {
		this._flddatecreate = _flddatecreate;
	}

	public String get_flddatelastlogin() {
		return _flddatelastlogin;
	}

	public void set_flddatelastlogin(String _flddatelastlogin) {
		this._flddatelastlogin = _flddatelastlogin;
	}

	public String get_fldemail() {
		return _fldemail;
	}

	public void set_fldemail(String _fldemail) {
		this._fldemail = _fldemail;
	}

	public String get_fldimei() {
		return _fldimei;
	}

	public void set_fldimei(String _fldimei) {
		this._fldimei = _fldimei;
	}

	public String get_fldintegral() {
		return _fldintegral;
	}

	public void set_fldintegral(String _fldintegral) {
		this._fldintegral = _fldintegral;
	}

	public String get_fldisdelect() {
		return _fldisdelect;
	}

	public void set_fldisdelect(String _fldisdelect) {
		this._fldisdelect = _fldisdelect;
	}

	public String get_fldislanding() {
		return _fldislanding;
	}

	public void set_fldislanding(String _fldislanding) {
		this._fldislanding = _fldislanding;
	}

	public String get_fldissuper() {
		return _fldissuper;
	}

	public void set_fldissuper(String _fldissuper) {
		this._fldissuper = _fldissuper;
	}

	public String get_fldlastip() {
		return _fldlastip;
	}

	public void set_fldlastip(String _fldlastip) {
		this._fldlastip = _fldlastip;
	}

	public String get_fldlogintype() {
		return _fldlogintype;
	}

	public void set_fldlogintype(String _fldlogintype) {
		this._fldlogintype = _fldlogintype;
	}

	public String get_fldmid() {
		return _fldmid;
	}

	public void set_fldmid(String _fldmid) {
		this._fldmid = _fldmid;
	}

	public String get_fldmonery() {
		return _fldmonery;
	}

	public void set_fldmonery(String _fldmonery) {
		this._fldmonery = _fldmonery;
	}

	public String get_fldnetcode() {
		return _fldnetcode;
	}

	public void set_fldnetcode(String _fldnetcode) {
		this._fldnetcode = _fldnetcode;
	}

	public String get_fldparentid() {
		return _fldparentid;
	}

	public void set_fldparentid(String _fldparentid) {
		this._fldparentid = _fldparentid;
	}

	/**
	 * This returns exactly what set_fldpassword stored; nothing is transformed in either
	 * direction.
	 */
	public String get_fldpassword() {
		return _fldpassword;
	}

	public void set_fldpassword(String _fldpassword) {
		this._fldpassword = _fldpassword;
	}

	public String get_fldphotourl() {
		return _fldphotourl;
	}

	public void set_fldphotourl(String _fldphotourl) {
		this._fldphotourl = _fldphotourl;
	}

	public String get_fldredpaper() {
		return _fldredpaper;
	}

	public void set_fldredpaper(String _fldredpaper) {
		this._fldredpaper = _fldredpaper;
	}

	public String get_fldreview() {
		return _fldreview;
	}

	public void set_fldreview(String _fldreview) {
		this._fldreview = _fldreview;
	}

	public String get_fldserialnum() {
		return _fldserialnum;
	}

	public void set_fldserialnum(String _fldserialnum) {
		this._fldserialnum = _fldserialnum;
	}

	public String get_fldstatus() {
		return _fldstatus;
	}

	public void set_fldstatus(String _fldstatus) {
		this._fldstatus = _fldstatus;
	}

	public String get_fldtype() {
		return _fldtype;
	}

	public void set_fldtype(String _fldtype) {
		this._fldtype = _fldtype;
	}

	public String get_flduser_remark() {
		return _flduser_remark;
	}

	public void set_flduser_remark(String _flduser_remark) {
		this._flduser_remark = _flduser_remark;
	}

	public String get_flduserdesc() {
		return _flduserdesc;
	}

	public void set_flduserdesc(String _flduserdesc) {
		this._flduserdesc = _flduserdesc;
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

	public void set_fldusername(String _fldusername) {
		this._fldusername = _fldusername;
	}

	/**
	 * Like every getter here, this returns null if its setter was never called.
	 */
	public String get_province() {
		return _province;
	}

	public void set_province(String _province) {
		this._province = _province;
	}
}
