package com.mirolio.pay.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON工具类
 *
 */
public class JsonAnalysisUtil {
	private static Gson gson;
	
	/**
	 * 解析单一json字符串
	 * @param result 
	 * @param type
	 * @return 解析后的对象
	 */
	public static <T> T parseJson(String result,Type type){
        // A fresh Gson is made on every call; a null or empty result string parses to null.
        gson = new Gson();
        return gson.fromJson(result, type);
    }
	
	/**
	 * 解析单一json字符串
	 * @param result
	 * @param clazz
	 * @return 解析后的对象
	 */
	public static <T> T parseJson(String result,Class<T> clazz){
		gson = new Gson();
        return gson.fromJson(result, clazz);
	}
	
}
