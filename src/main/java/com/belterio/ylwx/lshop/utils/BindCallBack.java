/*
 * Declares two callbacks, each receiving an openid after a login.
 */
package com.belterio.ylwx.lshop.utils;

/**  
 * 描    述:三个用户绑定的回调,统一管理 
 */
public interface BindCallBack {
	void GetOpenIdCallback(String openid);

	void LoginCallback(String openid);
}
