/*
 * Returns the current time in epoch milliseconds as a serial number.
 */
package com.belterio.ylwx.lshop.utils;

import java.util.Date;

public class OrderNum {

	/*
	 * 生成一个流水号
	 */
	public static Long getOrderNum() {
		Date dt = new Date();
		Long time = dt.getTime();
		return time;

	}
}
