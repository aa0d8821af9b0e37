/*
 * Holds one row of the top-up order list: product, state, money, delivery address parts, shop and
 * chosen options. Every value is a string with a getter only, so nothing is parsed or validated
 * here.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:我的充值订单列表的一行
 */
public class MyDirectOrderInfo {
	private String _fldproname;
	private String _fldstate;
	private String _fldordernum;
	private String _fldadddate;
	/**
	 * Money stays text; nothing here formats or sums it.
	 */
	private String _fldsummoney;
	private String _fldaddressusername;
	private String _fldaddressuserphone;
	private String _fldprovince;
	private String _fldcity;
	private String _fldcountry;
	private String _fldaddress;
	/**
	 * Returned as received; this class does not interpret it.
	 */
	private String _fldiscompany;
	private String _fldshopname;
	private String _fldcolor;
	/**
	 * Count, colour and size are the options recorded on the order, all kept as text.
	 */
	private String _fldcount;
	private String _fldsize;

	public String get_fldproname() {
		return _fldproname;
	}

	public String get_fldstate() {
		return _fldstate;
	}

	public String get_fldordernum() {
		return _fldordernum;
	}

	public String get_fldadddate() {
		return _fldadddate;
	}

	public String get_fldsummoney() {
		return _fldsummoney;
	}

	public String get_fldaddressusername() {
		return _fldaddressusername;
	}

	public String get_fldaddressuserphone() {
		return _fldaddressuserphone;
	}

	public String get_fldprovince() {
		return _fldprovince;
	}

	public String get_fldcity() {
		return _fldcity;
	}

	public String get_fldcountry() {
		return _fldcountry;
	}

	public String get_fldaddress() {
		return _fldaddress;
	}

	public String get_fldiscompany() {
		return _fldiscompany;
	}

	public String get_fldshopname() {
		return _fldshopname;
	}

	public String get_fldcolor() {
		return _fldcolor;
	}

	public String get_fldcount() {
		return _fldcount;
	}

	public String get_fldsize() {
		return _fldsize;
	}
}
