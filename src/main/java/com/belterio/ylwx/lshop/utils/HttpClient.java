/*
 * Sends HTTP requests through the xUtils HttpUtils client. Each method builds a new HttpUtils and
 * sets the cache expiry to zero before sending. The static methods block the calling thread with
 * sendSync and return the response body as a string. They return null when there is no response or
 * no body, or when any exception is thrown. senPost instead starts an asynchronous POST and
 * returns at once.
 */
package com.belterio.ylwx.lshop.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 描 述:HttpClient
 */
public class HttpClient {
	public void senPost(RequestParams param, String getUrl) {
		HttpUtils httpUtils = new HttpUtils();

		// The call returns immediately, and the response reaches only the anonymous callback
		// below, so senPost's caller never sees the result.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				getUrl, param,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	public static String GetSyncByParams(String getUrl,
			RequestParams requestParams) {
		String responseString = null;
		HttpUtils http = new HttpUtils();
		// Zero expiry keeps a repeated GET from being answered by the client's response cache.
		http.configCurrentHttpCacheExpiry(0); // 设置缓存
		// A socket timeout of zero means no read timeout, so a stalled server can block this
		// thread indefinitely.
		http.configSoTimeout(0); // 设置超时时间
		try {
			ResponseStream res = http.sendSync(HttpRequest.HttpMethod.GET, getUrl,
					requestParams); // 获取服务器的字符串
			// responseString stays null unless both the stream and its body are non-null.
			if (res != null) {
				String body = res.readString();
				if (body != null) {
					responseString = body;
				}
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so callers must treat a null return as failure.
			LogUtils.e(e.getMessage(), e);
		}
		return responseString;
	}

	
	
	public static String GetSyncByParamsPost(String getUrl,
			RequestParams requestParams) {
		String responseString = null;
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0); // 设置缓存
		try {
			ResponseStream res = http.sendSync(HttpRequest.HttpMethod.POST, getUrl,
					requestParams); // 获取服务器的字符串
			if (res != null) {
				String body = res.readString();
				if (body != null) {
					responseString = body;
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return responseString;
	}
	
	
	
	public static String GetSync(String getUrl) {
		String responseString = null;
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0); // 设置缓存
		try {
			ResponseStream res = http.sendSync(HttpRequest.HttpMethod.GET, getUrl);// 获取服务器的字符串
			// Only status 200 yields a body; any other status returns null. A null stream throws
			// here, and the catch below turns that into a null return.
			int datainteger = res.getStatusCode();
			if (200 == datainteger) {
				responseString = res.readString();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return responseString;
	}
	

	public static String PostSyncByParams(String getUrl, RequestParams param) {
		String responseString = null;
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0); // 设置缓存
		try {
			ResponseStream res = http.sendSync(HttpRequest.HttpMethod.POST, getUrl, param);// 获取服务器的字符串
			if (res != null) {
				String body = res.readString();
				if (body != null) {
					responseString = body;
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return responseString;
	}

}
