/*
 * Holds one banner entry as three strings, a path URL, a photo URL and an advert id, which are
 * read and written through plain getters and setters.
 */
package com.belterio.ylwx.netphone.entity;

public class Banner {
	private String _pathurl;
	private String _photourl;
	private String _advertid;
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
