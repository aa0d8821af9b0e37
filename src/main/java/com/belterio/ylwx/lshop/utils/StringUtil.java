/*
 * Thin wrappers over commons-lang StringUtils, where null, "" and whitespace-only text such as "
 * " all count as blank.
 */
package com.belterio.ylwx.lshop.utils;

import org.apache.commons.lang.StringUtils;

/**
 * 描 述:字符串判断，null、空串和空白都算空
 */
public class StringUtil {

	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}
}
