/*
 * On any broadcast it receives, creates a WeChat API object for the given context and registers
 * the app with it.
 */
package com.belterio.ylwx.lshop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A new API object is made on each broadcast; nothing is kept between calls.
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		msgApi.registerApp("WECHAT_APP_ID");
	}	
}
