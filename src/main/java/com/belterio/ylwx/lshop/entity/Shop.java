/*
 * Holds a shop's name, address, distance, delivery range, photo path, two phone fields, two id
 * strings and its product array, each behind a plain getter and setter. Distance and range are
 * strings, so any comparison or sorting must parse them first.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 店铺
 */
public class Shop {
	/** 店铺名称 */
	private String _flddianname; 
	/** 店铺地址 */
	private String _flddianweizhi; 
	/** 店铺距离 */
	private String _flddistance; 
	/** 查询的多少公里之内的店铺id*/
	private String _flduserdetailid;
	/** 配送范围*/
	private String _peisong;
	/** 店铺的图片路径*/
	private String _fldphotourl;
	/** 领取和使用优惠券时候的userid*/
	private String _flduserid;
	/** 店铺联系方式*/
	private String phone;
	/** 店铺联系电话*/
	private String contactphone;
	/** 商品列表*/
	private Product[] lipro;
	
	public String get_peisong() {
		return _peisong;
	}
	public void set_peisong(String _peisong) {
		this._peisong = _peisong;
	}
	public String getContactphone() {
		return contactphone;
	}
	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}
	/**
	 * Returns the same array that setLipro stored, not a copy. Changing an element through either
	 * reference changes what every holder sees, and the value is null until it is set.
	 */
	public Product[] getLipro() {
		return lipro;
	}
	public void setLipro(Product[] lipro) {
		this.lipro = lipro;
	}
	/**
	 * phone and contactphone are separate fields with no link between them. Setting one does not
	 * fill the other.
	 */
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String get_flduserid() {
		return _flduserid;
	}
	public void set_flduserid(String _flduserid) {
		this._flduserid = _flduserid;
	}
	public String get_fldphotourl() {
		return _fldphotourl;
	}
	public void set_fldphotourl(String _fldphotourl) {
		this._fldphotourl = _fldphotourl;
	}
	public String get_flduserdetailid() {
		return _flduserdetailid;
	}
	public void set_flduserdetailid(String _flduserdetailid) {
		this._flduserdetailid = _flduserdetailid;
	}
	public String get_flddistance() {
		return _flddistance;
	}
	public void set_flddistance(String _flddistance) {
		this._flddistance = _flddistance;
	}
	public String get_flddianname() {
		return _flddianname;
	}
	public void set_flddianname(String _flddianname) {
		this._flddianname = _flddianname;
	}
	public String get_flddianweizhi() {
		return _flddianweizhi;
	}
	public void set_flddianweizhi(String _flddianweizhi) {
		this._flddianweizhi = _flddianweizhi;
	} 
	
}
