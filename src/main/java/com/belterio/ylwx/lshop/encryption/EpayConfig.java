/*
 * Process-wide payment settings kept in public static mutable fields that other code reads
 * directly. EpayNotify reads sign_type, key and input_charset from here when it checks a
 * notification signature.
 */
package com.belterio.ylwx.lshop.encryption;

/**
 * 接口配置文件
 * 
 */

public class EpayConfig {
	/**
	 * Fields without an initializer stay null until some code assigns them.
	 */
	public static String epay_gateurl;

	public static String epay_gateurl2;
	// o2o 网关地址
	public static String epay_o2ourl2 = "https://epay.xtbank.com/epaygate/unifiedorder.htm";

	public static String epay_refund_gateurl;
	public static String epay_account_down;
	public static String epay_query_order;
	public static String epay_confirm;
	public static String create_tdcode;
	public static String analyze_tdcode;
	public static String epay_recharge;

	public static String partner = "YOUR_PARTNER_ID";// 商户号
	public static String recharge_key;// 密钥
	public static String key = "YOUR_MD5_KEY";// 密钥
	/**
	 * Only the value "MD5" lets EpayNotify's signature check pass; any other value makes every
	 * signature check fail.
	 */
	public static String sign_type = "MD5"; // 加密方式
	public static String input_charset = "UTF-8"; // 字符集
}
