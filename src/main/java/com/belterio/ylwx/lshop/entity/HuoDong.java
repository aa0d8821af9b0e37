/*
 * Serializable data holder for eighteen String fields. Each field has a get_/set_ pair that
 * returns or replaces the value with no validation, conversion or copying, so any field that was
 * never set reads null.
 */
package com.belterio.ylwx.lshop.entity;

import java.io.Serializable;

/**
 * 活动
 * 
 */
public class HuoDong implements Serializable {
	/**
	 * No serialVersionUID is declared, so the runtime computes one from the class shape. Changing
	 * the field list makes objects serialized earlier fail to deserialize.
	 */
	private String _flcolor;
	private String _fldactivity_pice;
	private String _fldautoid;
	private String _fldcontent;
	private String _fldcreatedate;
	private String _fldcreateuserid;
	private String _fldcreateusername;
	private String _fldname;
	private String _fldphotourl;
	private String _fldphotourls;
	private String _fldpice;
	private String _fldpoint;
	private String _fldsize;
	private String _fldsortcode;
	private String _fldstatus;
	private String _fldtomeid;
	private String _fldtypeid;
	private String _fldusertypeid;

	public String get_flcolor() {
		return _flcolor;
	}

	public void set_flcolor(String _flcolor) {
		this._flcolor = _flcolor;
	}

	public String get_fldactivity_pice() {
		return _fldactivity_pice;
	}

	public void set_fldactivity_pice(String _fldactivity_pice) {
		this._fldactivity_pice = _fldactivity_pice;
	}

	public String get_fldautoid() {
		return _fldautoid;
	}

	public void set_fldautoid(String _fldautoid) {
		this._fldautoid = _fldautoid;
	}

	public String get_fldcontent() {
		return _fldcontent;
	}

	public void set_fldcontent(String _fldcontent) {
		this._fldcontent = _fldcontent;
	}

	public String get_fldcreatedate() {
		return _fldcreatedate;
	}

	public void set_fldcreatedate(String _fldcreatedate) {
		this._fldcreatedate = _fldcreatedate;
	}

	public String get_fldcreateuserid() {
		return _fldcreateuserid;
	}

	public void set_fldcreateuserid(String _fldcreateuserid) {
		this._fldcreateuserid = _fldcreateuserid;
	}

	public String get_fldcreateusername() {
		return _fldcreateusername;
	}

	public void set_fldcreateusername(String _fldcreateusername) {
		this._fldcreateusername = _fldcreateusername;
	}

	public String get_fldname() {
		return _fldname;
	}

	public void set_fldname(String _fldname) {
		this._fldname = _fldname;
	}

	/**
	 * This returns null until set_fldphotourl runs, because no field has an initializer.
	 */
	public String get_fldphotourl() {
		return _fldphotourl;
	}

	public void set_fldphotourl(String _fldphotourl) {
		this._fldphotourl = _fldphotourl;
	}

	public String get_fldphotourls() {
		return _fldphotourls;
	}

	public void set_fldphotourls(String _fldphotourls) {
		this._fldphotourls = _fldphotourls;
	}

	public String get_fldpice() {
		return _fldpice;
	}

	public void set_fldpice(String _fldpice) {
		this._fldpice = _fldpice;
	}

	public String get_fldpoint() {
		return _fldpoint;
	}

	public void set_fldpoint(String _fldpoint) {
		this._fldpoint = _fldpoint;
	}

	public String get_fldsize() {
		return _fldsize;
	}

	public void set_fldsize(String _fldsize) {
		this._fldsize = _fldsize;
	}

	public String get_fldsortcode() {
		return _fldsortcode;
	}

	public void set_fldsortcode(String _fldsortcode) {
		this._fldsortcode = _fldsortcode;
	}

	public String get_fldstatus() {
		return _fldstatus;
	}

	public void set_fldstatus(String _fldstatus) {
		this._fldstatus = _fldstatus;
	}

	public String get_fldtomeid() {
		return _fldtomeid;
	}

	public void set_fldtomeid(String _fldtomeid) {
		this._fldtomeid = _fldtomeid;
	}

	public String get_fldtypeid() {
		return _fldtypeid;
	}

	public void set_fldtypeid(String _fldtypeid) {
		this._fldtypeid = _fldtypeid;
	}

	public String get_fldusertypeid() {
		return _fldusertypeid;
	}

	/**
	 * A null argument is accepted and returns the field to its unset state.
	 */
	public void set_fldusertypeid(String _fldusertypeid) {
		this._fldusertypeid = _fldusertypeid;
	}
}
