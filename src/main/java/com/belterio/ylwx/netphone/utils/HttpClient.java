/*
 * Performs blocking HTTP requests through xUtils HttpUtils and returns the response body as a
 * string, or null when nothing usable comes back. Each method builds its own HttpUtils, sets a
 * cache expiry, calls sendSync and reads the body, so no state is shared between calls. Exceptions
 * are logged and swallowed rather than thrown to the caller.
 */
package com.belterio.ylwx.netphone.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class HttpClient {

	/**
	 * @param url
	 *            get的请求地址
	 * @param params
	 *            请求参数
	 */
	public static String GetSyncByParams(String url, RequestParams params) {
		String s = null;
		HttpUtils http = new HttpUtils();
		// An expiry of 0 means a cached response expires at once, so every call goes to the
		// server.
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream responseStream = http
					.sendSync(HttpRequest.HttpMethod.GET, url, params);
			if (responseStream != null) {
				String body = responseStream.readString();
				if (body != null) {
					s = body;
				}
			}
		} catch (Exception e) {
			// Any failure ends here, and the caller gets the same null it would get for a missing
			// body.
			LogUtils.e(e.getMessage(), e);
		}
		return s;
	}

	/**
	 * @param url
	 *            post请求地址
	 * @param params
	 *            请求参数
	 */
	public static String GetSyncByParamsPost(String url, RequestParams params) {
		String s = null;
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		try {

			ResponseStream responseStream = http
					.sendSync(HttpRequest.HttpMethod.POST, url, params);
			if (responseStream != null) {
				String body = responseStream.readString();
				if (body != null) {
					s = body;
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return s;
	}

	/**
	 * 
	 * @param url
	 *            get请求地址
	 */
	public static String GetSync(String url) {
		String s = null;
		HttpUtils http = new HttpUtils();
		// An expiry of 10000 ms lets a repeat GET of the same url within ten seconds reuse the
		// cached response.
		http.configCurrentHttpCacheExpiry(10000);

		try {
			ResponseStream responseStream = http.sendSync(
					HttpRequest.HttpMethod.GET, url);
			int statusCode = responseStream.getStatusCode();
			// Any other status, such as 404, yields null instead of the error body.
			if (200 == statusCode) {
				s = responseStream.readString();

			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return s;
	}

	/**
	 * @param url
	 *            Post 请求地址
	 * @param params
	 *            Post 请求参数
	 */
	public static String PostSyncByParams(String url, RequestParams params) {
		String s = null;
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		try {
			// This does the same as GetSyncByParamsPost: a POST with no caching that returns the
			// body or null.
			ResponseStream responseStream = http
					.sendSync(HttpRequest.HttpMethod.POST, url, params);
			if (responseStream != null) {
				String body = responseStream.readString();
				if (body != null) {
					s = body;
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return s;
	}
}
