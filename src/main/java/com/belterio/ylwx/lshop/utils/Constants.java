/*
 * Holds the WeChat app id, merchant number and pay API key as string constants.
 */
package com.belterio.ylwx.lshop.utils;

public class Constants {
	// 微信开放平台申请到的app_id
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	// 微信支付商户平台商户号
	public static final String MCH_ID = "YOUR_MCH_ID";

	// 微信支付商户号对应的密钥
	public static final String API_KEY = "YOUR_WECHAT_PAY_API_KEY";
}
