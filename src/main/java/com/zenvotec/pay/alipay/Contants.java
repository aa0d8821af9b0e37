/*
 * Holds the integer flag that marks a payment result message.
 */
package com.zenvotec.pay.alipay;

public class Contants {
	// 支付结果消息标识
	public static final int SDK_PAY_FLAG = 1;
}
