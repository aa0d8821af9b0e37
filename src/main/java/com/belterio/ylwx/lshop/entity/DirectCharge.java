package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:充值下单的结果(status 200 时 msg 为支付地址或支付宝订单串)
 */
public class DirectCharge {
	/**
	 * An int defaulting to 0 when unset, so an unset result never counts as 200.
	 */
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
