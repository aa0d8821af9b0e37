/*
 * Holds one notice as three strings, an id, a title and the content, each with a getter and
 * setter; being Serializable, an instance can be put into an Intent or Bundle as an extra.
 */
package com.belterio.ylwx.netphone.entity;

import java.io.Serializable;

public class Notice implements Serializable{
	  private String _fldautoid;
	  private String _fldtitle;
	  private String _fldcontent;
	public String get_fldautoid() {
		return _fldautoid;
	}
	public void set_fldautoid(String _fldautoid) {
		this._fldautoid = _fldautoid;
	}
	public String get_fldtitle() {
		return _fldtitle;
	}
	public void set_fldtitle(String _fldtitle) {
		this._fldtitle = _fldtitle;
	}
	public String get_fldcontent() {
		return _fldcontent;
	}
	public void set_fldcontent(String _fldcontent) {
		this._fldcontent = _fldcontent;
	}
	  
}
