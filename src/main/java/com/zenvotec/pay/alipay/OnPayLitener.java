/*
 * Callback for payment outcomes: success, failure or user cancellation.
 */
package com.zenvotec.pay.alipay;

public interface OnPayLitener {
	/**
	 * 支付成功
	 */
	public void onPaySuccess();
	/**
	 * 支付失败
	 */
	public void onPayError();
	/**
	 * 取消支付
	 */
	public void onUserCanclePay();
}
