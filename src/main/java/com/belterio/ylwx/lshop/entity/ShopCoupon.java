/*
 * Carries one shop coupon: its ids, type, name, start and end dates, minimum spend, discount
 * amount, quantity, shop, target user group and claim state. Every field is a string with a plain
 * getter and setter. Dates and money arrive and leave as text, and nothing here parses, compares
 * or validates them.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 店铺优惠券
 */
public class ShopCoupon { 
	/** 优惠券Id */
	private String _id; 
	
	/** 优惠券类型 */
	private String _coupontype; 
	/** 商品结束时间 */
	private String _enddate;
	/** 商品最低多少可以使用 */
	private String _minmoney;
	/** 优惠多少 */
	private String _moneys; 
	/** 商品开始时间 */
	private String _startdate;
	/** 数量 */
	private String _sumcount;
	/** 店铺名称 */
	private String _flddianname;
	/** 店铺的id**/
	private String _shopid;
	/** 适用人群**/
	private String _flduserdetailid;
	/** 优惠券名字 **/
	private String _fldname;
	/** 使用人群类型**/
	private String _fldusertypeid;
	/** 是否已领取*/
	private String isling;
	/** 优惠券ID */
	private String _proid; 
	/** 领取用户 */
	private String _fldcreateuserid;
	public String get_fldcreateuserid() {
		return _fldcreateuserid;
	}
	public void set_fldcreateuserid(String _fldcreateuserid) {
		this._fldcreateuserid = _fldcreateuserid;
	}
	/**
	 * _proid and _id are separate strings. Nothing here keeps them equal, so code reading one
	 * cannot assume the other was set.
	 */
	public String get_proid() {
		return _proid;
	}
	public void set_proid(String _proid) {
		this._proid = _proid;
	}


	public String get_fldusertypeid() {
		return _fldusertypeid;
	}
	public void set_fldusertypeid(String _fldusertypeid) {
		this._fldusertypeid = _fldusertypeid;
	}
	public String get_fldname() {
		return _fldname;
	}
	public void set_fldname(String _fldname) {
		this._fldname = _fldname;
	}
	public String get_flduserdetailid() {
		return _flduserdetailid;
	}
	public void set_flduserdetailid(String _flduserdetailid) {
		this._flduserdetailid = _flduserdetailid;
	}
	public String get_shopid() {
		return _shopid;
	}
	public void set_shopid(String _shopid) {
		this._shopid = _shopid;
	}

	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String get_coupontype() {
		return _coupontype;
	} 
	public void set_coupontype(String _coupontype) {
		this._coupontype = _coupontype;
	}
	/**
	 * Both dates are kept as raw text with no format enforced. Deciding whether a coupon is
	 * currently valid is left to the caller, which must parse start and end dates the same way.
	 */
	public String get_enddate() {
		return _enddate;
	}
	public void set_enddate(String _enddate) {
		this._enddate = _enddate;
	}
	/**
	 * Minimum spend and discount amount are strings. A caller comparing an order total with
	 * minmoney must convert both values first, and null or empty text can make that conversion
	 * fail.
	 */
	public String get_minmoney() {
		return _minmoney;
	}
	public void set_minmoney(String _minmoney) {
		this._minmoney = _minmoney;
	}
	public String get_moneys() {
		return _moneys;
	}
	public void set_moneys(String _moneys) {
		this._moneys = _moneys;
	}
	public String get_startdate() {
		return _startdate;
	}
	public void set_startdate(String _startdate) {
		this._startdate = _startdate;
	}
	public String get_sumcount() {
		return _sumcount;
	}
	public void set_sumcount(String _sumcount) {
		this._sumcount = _sumcount;
	}
	public String get_flddianname() {
		return _flddianname;
	}
	public void set_flddianname(String _flddianname) {
		this._flddianname = _flddianname;
	}
	/**
	 * Claim state is a string rather than a boolean. Callers compare its text, and they get null
	 * when it was never set.
	 */
	public String getIsling() {
		return isling;
	}
	public void setIsling(String isling) {
		this.isling = isling;
	} 
	
}
