/*
 * Receives the WeChat SDK callback intent and records the code from a successful authorization in
 * WeiXinHelper.WX_CODE. It closes itself right away without showing anything.
 */
package com.belterio.ylwx.lshop.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.belterio.ylwx.lshop.utils.WeiXinHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 描 述:微信授权的回调界面，记下授权返回的code，回到登录或绑定界面后由 WeiXinHelper.getOpenId 换取openid
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WeiXinHelper.WX_APP_ID, true).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only authorization responses with error code 0, the SDK's success code, set the code;
		// any other response leaves WX_CODE unchanged.
		if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
			WeiXinHelper.WX_CODE = ((SendAuth.Resp) resp).code;
		}
	}
}
