package com.mirolio.pay.util;

/**
 * 支付结果回调
 *
 */
public interface PayResultCallback {
	/**
	 * 支付回调
	 * @param result 支付结果
	 */
	public void payResult(String result);
}
