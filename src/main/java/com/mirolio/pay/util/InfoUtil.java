/*
 * Returns fixed header values; neither method reads device or account state.
 */
package com.mirolio.pay.util;

/**
 * 报文头中的授权码与设备号，与GetHeadMsg的报文头一致
 */
public class InfoUtil {

	public static String getAuthcode() {
		return "1234567890";
	}

	public static String getDeviceId() {
		return "android";
	}
}
