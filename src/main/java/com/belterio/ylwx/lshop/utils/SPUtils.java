/*
 * Reads, writes and clears key-value settings in one private SharedPreferences file named
 * share_data. The stored type comes from the runtime class of the value on put and of the default
 * on get. A key must therefore be read with a default of the same type it was written with.
 */
package com.belterio.ylwx.lshop.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描 述:配置文件读写
 */
public class SPUtils {
	public static final String FILE_NAME = "share_data";

	/**
	 * 作用:保存，对象按 toString() 保存
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		// Integer, Boolean, Float and Long get native slots; everything else, including Double and
		// null, falls through to the string branch.
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// String.valueOf turns null into the text "null" and other objects into their
			// toString, so a Double 1.5 is stored as "1.5".
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	/**
	 * 作用:读取，按默认值的类型取
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Reading a key stored as a different type makes SharedPreferences throw
		// ClassCastException, for example a Long read with an Integer default.
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default, or any type not matched above, reads the value as a string.
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}

	/**
	 * 作用:清空全部
	 */
	public static void clear(Context context) {
		// Removes every key in share_data, including values other classes saved through put, such
		// as the QQ token keys.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
