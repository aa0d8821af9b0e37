/*
 * Holds a WeChat prepay reply: the result code and the prepay id, both read-only strings.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:微信预支付订单
 */
public class WeipayEntity {
	private String result_code;
	private String prepay_id;

	public String getResult_code() {
		return result_code;
	}

	public String getPrepay_id() {
		return prepay_id;
	}
}
