/*
 * Saves a QQ login grant's openid, access token and expiry under fixed keys through SPUtils, where
 * SPUtils.get can read them back by the same keys; each put commits on its own.
 */
package com.belterio.ylwx.lshop.utils;

import android.content.Context;

import com.belterio.ylwx.lshop.entity.TencentQQToken;

/**
 * 描 述:保存QQ登录的授权信息
 */
public class QQTokenKeeper {

	/**
	 * 作用:把openid、access_token和有效期写入配置文件
	 */
	public static void writeAccessToken(Context context, TencentQQToken token) {
		SPUtils.put(context, "qq_openid", token.getOpenid());
		SPUtils.put(context, "qq_access_token", token.getAccess_token());
		SPUtils.put(context, "qq_expires_in", token.getExpires_in());
	}
}
