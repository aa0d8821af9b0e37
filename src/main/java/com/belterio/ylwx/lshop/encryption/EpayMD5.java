package com.belterio.ylwx.lshop.encryption;

import java.io.UnsupportedEncodingException;

import com.belterio.ylwx.lshop.utils.MD5Util;

/**
 * 类名：EpayMD5
 * 功能：MD5 签名的校验(签名 = MD5(待签名字符串 + 密钥)，小写十六进制)
 */
public class EpayMD5 {

	/**
	 * 校验签名
	 * @param text 待签名字符串
	 * @param sign 通知中的签名
	 * @param key 密钥
	 * @param input_charset 编码格式
	 * @return 签名一致时为 true
	 */
	public static boolean validateSign(String text, String sign, String key, String input_charset) {
		try {
			// The key is appended with no separator. An unknown charset returns false instead of
			// throwing.
			String mysign = MD5Util.getMessageDigest((text + key).getBytes(input_charset));
			// Matching ignores case, so an upper-case hex sign also passes. A null sign gives
			// false.
			return mysign.equalsIgnoreCase(sign);
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}
}
