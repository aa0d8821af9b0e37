/*
 * Stores and reads the login number in shared preferences under one fixed key, passing it through
 * MD5Util.JM on write and MD5Util.KL on read. getLoginNum and getLoginNumByCookie return the same
 * value.
 */
package com.belterio.ylwx.netphone.utils;

import android.content.Context;

public class GetLoginPhoneNum {
	public static String  getLoginNum(Context context ){
	
		Object object = SPUtils.get(context, "AA441F85211ADF5159FC451713EBE145", "");
		return MD5Util.KL(object.toString());
	}
	public static void  setLoginNum(Context context ,String loginNum){
		SPUtils.put(context, "AA441F85211ADF5159FC451713EBE145", MD5Util.JM(loginNum));
	}
	public static String  getLoginNumByCookie(Context context ){
		Object object = SPUtils.get(context, "AA441F85211ADF5159FC451713EBE145", "");
		String loginNum = object.toString();
		return MD5Util.KL(loginNum);
	}
}
