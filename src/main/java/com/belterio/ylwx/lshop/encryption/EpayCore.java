/*
 * Builds the string a signature is checked against: paraFilter drops empty and signature fields,
 * then createLinkString sorts the rest by name and joins them. The two are meant to be called in
 * that order, as EpaySubmit does.
 */
package com.belterio.ylwx.lshop.encryption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名：EpayCore
 * 功能：待签名参数的过滤与拼接
 */
public class EpayCore {

	/**
	 * 除去数组中的空值和签名参数
	 * @param sArray 签名参数组
	 * @return 去掉空值与 sign、sign_type 后的新参数组
	 */
	public static Map<String, String> paraFilter(Map<String, String> sArray) {
		// Results go into a fresh map, so the caller's map is untouched; null input gives an empty
		// map.
		Map<String, String> result = new HashMap<String, String>();
		if (sArray == null) {
			return result;
		}
		for (String key : sArray.keySet()) {
			String value = sArray.get(key);
			// Null or empty values and the sign and sign_type keys, in any letter case, are left
			// out of the signed string.
			if (value == null || value.equals("") || key.equalsIgnoreCase("sign")
					|| key.equalsIgnoreCase("sign_type")) {
				continue;
			}
			result.put(key, value);
		}
		return result;
	}

	/**
	 * 把参数按参数名排序，拼接成“参数=参数值&参数=参数值”的字符串
	 * @param params 需要排序并拼接的参数组
	 * @return 拼接后的字符串
	 */
	public static String createLinkString(Map<String, String> params) {
		// Keys are sorted by String natural order, which is case-sensitive. {b=2, a=1} becomes
		// "a=1&b=2"; values are joined as-is, not URL-encoded. A null map throws.
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder prestr = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			// The separator goes before every pair but the first, so there is no leading or
			// trailing "&".
			if (i > 0) {
				prestr.append('&');
			}
			prestr.append(keys.get(i)).append('=').append(params.get(keys.get(i)));
		}
		return prestr.toString();
	}
}
