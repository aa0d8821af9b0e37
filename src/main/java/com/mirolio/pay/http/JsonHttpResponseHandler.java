package com.mirolio.pay.http;

/**
 * 收银台使用的JSON应答处理(android-async-http)
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
