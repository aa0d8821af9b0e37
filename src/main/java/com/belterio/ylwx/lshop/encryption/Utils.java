/*
 * Splits a URL's query string into a name-to-value map.
 */
package com.belterio.ylwx.lshop.encryption;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 工具类
 */
public class Utils {

	/**
	 * 取出地址中的参数(按 ISO-8859-1 解码，调用方再按 utf-8 取回)
	 * @param url 地址，如 http://host/path?a=1&b=2
	 * @return 参数名到参数值
	 */
	public static Map<String, String> getUrlParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		// Takes the text after the first "?"; without one, the whole string is treated as the
		// query.
		String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// Skips pairs with no "=" or an empty name, such as "flag" or "=x".
			if (eq <= 0) {
				continue;
			}
			try {
				// Splits at the first "=", so a value may itself contain "="; a repeated name
				// keeps its last value.
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				// Falls back to the raw, undecoded value.
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}
}
