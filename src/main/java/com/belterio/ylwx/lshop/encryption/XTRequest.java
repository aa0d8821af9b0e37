/*
 * Splits a URL string into parameters, re-decodes each value as UTF-8 and returns
 * EpaySubmit.validateInfo's markup for the resulting map.
 */
package com.belterio.ylwx.lshop.encryption;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class XTRequest {
	public String validateInfo(String urlstr) {
		System.out.println(urlstr);
		Map<String, String> sParaTemp = new HashMap<String, String>();
		Map<String, String> sPara = Utils.getUrlParams(urlstr);
		Map<String, String> sPara2 = new HashMap<String, String>();
		for (Object key : sPara.keySet()) {
			String value = sPara.get(key);
			// This repairs UTF-8 text that was read as ISO-8859-1. For example, "Ã©" maps back to
			// bytes C3 A9, which decode as "é". Both charsets always exist in Java, so the catch
			// is never reached.
			try {
				// 按ISO-8859-1取回原始字节，再以utf-8重新解码
				value = new String(value.getBytes("ISO-8859-1"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// This prints the value before it is re-decoded, not the converted one.
			System.out.println("key=" + key + " value=" + sPara.get(key));
			sPara2.put(key.toString(), value);
		}
		String markup = EpaySubmit.validateInfo(sPara2);
		return markup;
	}
}
