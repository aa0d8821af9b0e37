/*
 * Non-instantiable helper that hands an Activity to ALiPayUtils.getIntence.
 */
package com.zenvotec.pay.alipay;

import android.app.Activity;

public class PayUtils {
	private static boolean isInit = false;

	private PayUtils() {
	}

	public static void init(Activity context) {
		if (!isInit) {
			isInit = true;
		}
		// Runs on every call, even after the first.
		ALiPayUtils.getIntence(context);
	}
}
