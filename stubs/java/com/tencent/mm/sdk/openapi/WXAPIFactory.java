// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): no WeChat here; a user only when a test gives one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * WeChat counts as installed only while a test's own call to giveUser has given a user; that user's sign-in is then
 * answered once, as WeChat does, by opening the app's .wxapi.WXEntryActivity with a code that the WeChat API's
 * stand-in (ShopServer's /sns/oauth2/access_token) turns back into the openid. Pay requests are never paid.
 */
public class WXAPIFactory {
	static final String CODE = "_wxapi_sendauth_resp_code";
	static final String STATE = "_wxapi_sendauth_resp_state";
	/** WeChat's version that supports pay, answered while WeChat counts as installed. */
	static final int PAY_SUPPORTED_SDK = 570425345;

	private static String givenOpenid;

	/** A test's call: WeChat is installed and its next sign-in is granted to this openid (null takes it back). */
	public static void giveUser(String openid) {
		givenOpenid = openid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return givenOpenid != null;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			@Override
			public int getWXAppSupportAPI() {
				return isWXAppInstalled() ? PAY_SUPPORTED_SDK : 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (givenOpenid == null || !(req instanceof SendAuth.Req)) {
					return false;
				}
				Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				answer.putExtra(CODE, "code-" + givenOpenid).putExtra(STATE, ((SendAuth.Req) req).state);
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// After one sign-in WeChat no longer counts as installed, until giveUser is called
				// again.
				givenOpenid = null;
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getStringExtra(CODE) == null) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.code = intent.getStringExtra(CODE);
				resp.state = intent.getStringExtra(STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
