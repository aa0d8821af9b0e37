/*
 * Parses JSON into a given class with one shared Gson, including array classes such as
 * ProductType[].class, and returns null for blank or unparseable input.
 */
package com.belterio.ylwx.lshop.utils;

import com.google.gson.Gson;

/**
 * 描 述:JSON 转对象，JSON 的键即字段名
 */
public class JsonUtil {
	private static final Gson GSON = new Gson();

	/**
	 * 作用:把 JSON 转成对象（也可以是数组类），空或无法解析时返回 null
	 */
	public static <T> T JsonToObject(String json, Class<T> cls) {
		if (StringUtil.isBlank(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, cls);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
