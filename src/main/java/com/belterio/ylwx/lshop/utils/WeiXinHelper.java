/*
 * Runs WeChat login in two static steps that share class-level state. requestAuth sends an
 * authorization request to the WeChat app. getOpenId later exchanges WX_CODE for an openid over
 * HTTP and reports it to the BindCallBack. context must be assigned before either call, and
 * WX_CODE must hold the returned code between them, otherwise getOpenId returns without sending a
 * request.
 */
package com.belterio.ylwx.lshop.utils;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belterio.ylwx.lshop.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 描 述:微信辅助
 */
public class WeiXinHelper {
	public static String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	public static IWXAPI wxApi;
	public static Context context;
	public static boolean isWXLogin = false;
	public static String WX_SECRET = "YOUR_WECHAT_APP_SECRET";
	public static String WX_CODE = "";// 微信登录返回的code

	private static String openId;// 微信用户的OpendId
	private static BindCallBack bindCallBack;

	/**
	 * 描述:三个用户绑定的回调
	 */

	public static void setBindCallBack(BindCallBack bindCallBack) {
		WeiXinHelper.bindCallBack = bindCallBack;
	}

	/**
	 * 描述:sdk授权登录
	 */
	public static void requestAuth() {
		// The API object is rebuilt and registered again on every call.
		wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
		wxApi.registerApp(WX_APP_ID);
		// isWXLogin is set before the install checks, so it stays true even when the method
		// returns early.
		isWXLogin = true;
		// Clearing the code keeps getOpenId from reusing a code from an earlier attempt.
		WX_CODE = "";
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信应用", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!wxApi.isWXAppSupportAPI()) {
			Toast.makeText(context, "请先更新微信应用", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo"; // 获取用户信息
		req.state = "wechat_sdk_demo";
		wxApi.sendReq(req);
	}

	/**
	 * 描述:根据code获取OpenId
	 */
	public static void getOpenId() {
		if (StringUtil.isBlank(WX_CODE)) {// 授权未完成或已取消
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("appid", WX_APP_ID);
		requestParams.addQueryStringParameter("secret", WX_SECRET);
		requestParams.addQueryStringParameter("code", WX_CODE);
		requestParams.addQueryStringParameter("grant_type",
				"authorization_code");
		HttpUtils httpUtils = new HttpUtils();
		// Sends a GET to the weixin_api_url string resource plus /sns/oauth2/access_token,
		// carrying the app id, secret, code and grant_type authorization_code.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				context.getString(R.string.weixin_api_url) + "/sns/oauth2/access_token",
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only openid is read, then the login and openid callbacks fire in that
						// order; a failed request triggers no callback.
						openId = JSON
								.parseObject(responseInfo.result).getString(
										"openid");
						if (bindCallBack != null) {
							bindCallBack.LoginCallback(openId);
							bindCallBack.GetOpenIdCallback(openId);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

}
