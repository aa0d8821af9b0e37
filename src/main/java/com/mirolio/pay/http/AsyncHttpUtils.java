/*
 * Posts a JSON string to the payment gateway through one static AsyncHttpClient. The base URL is a
 * string resource chosen by Common.IsTestInLan and looked up by name, and the service name is
 * appended to it.
 */
package com.mirolio.pay.http;

import android.content.Context;

import com.mirolio.pay.common.Common;
import com.mirolio.pay.util.MResource;

import org.apache.http.entity.StringEntity;

/**
 * 向支付网关发送报文，所有请求共用一个客户端
 */
public class AsyncHttpUtils {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getHttpClient() {
		return client;
	}

	/**
	 * @param service Common中的服务名，拼在网关地址之后
	 */
	public static void post(Context context, String message, JsonHttpResponseHandler handler, String service)
			throws Exception {
		// The name is resolved at run time through MResource; if the resource is missing, the id
		// is 0 and getString throws.
		String front = context.getString(MResource.getIdByName(context, "string",
				Common.IsTestInLan ? "pay_front_url" : "pay_front_test_url"));
		// The body is sent as UTF-8 with a JSON content type, and the handler receives the reply
		// asynchronously.
		client.post(context, front + service, new StringEntity(message, "UTF-8"), "application/json;charset=utf-8",
				handler);
	}
}
