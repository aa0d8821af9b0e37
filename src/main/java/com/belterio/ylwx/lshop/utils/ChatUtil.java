/*
 * Wraps the Easemob chat SDK. Login reports its outcome to a Handler and toggles a shared
 * in-progress flag; registration creates an account on the chat server.
 */
package com.belterio.ylwx.lshop.utils;

import android.os.Handler;

import com.belterio.ylwx.lshop.config.Constants;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 描 述:信聊登录与注册
 */
public class ChatUtil {

	/**
	 * 作用:登录信聊，成功发 108，失败发 109
	 */
	public static void LoginChat(final Handler handler, String username, String password) {
		// Set before the call and cleared in both callbacks, so it marks a login that is still in
		// flight.
		Constants.isLoginChar = true;
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				Constants.isLoginChar = false;
				// The outcome reaches the caller only as an empty message on the supplied handler;
				// the error code and text are not passed on.
				handler.sendEmptyMessage(Constants.MSG_WHAT_CHAT_LOGINSUCCESS);
			}

			@Override
			public void onError(int code, String message) {
				Constants.isLoginChar = false;
				handler.sendEmptyMessage(Constants.MSG_WHAT_CHAT_LOGINFAIL);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 作用:注册信聊账号
	 */
	public static void registered(String username, String password) {
		EMChatManager.getInstance().createAccountOnServer(username, password);
	}
}
