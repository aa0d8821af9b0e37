/*
 * Holds one record with getters only; field names keep their capitalised form.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:会议券(收益)记录
 */
public class MyQuan {
	/** 订单号 */
	private String FldOrderNum;
	/** 金额 */
	private String FldMoney;
	/** 支付方式 */
	private String FldPayMethod;
	/** 日期 */
	private String FldAdddate;

	public String getFldOrderNum() {
		return FldOrderNum;
	}

	public String getFldMoney() {
		return FldMoney;
	}

	public String getFldPayMethod() {
		return FldPayMethod;
	}

	public String getFldAdddate() {
		return FldAdddate;
	}
}
