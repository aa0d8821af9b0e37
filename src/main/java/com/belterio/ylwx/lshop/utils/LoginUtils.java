/*
 * Keeps the login state in two places. One is SharedPreferences, written through SPUtils under
 * three fixed keys that hold the user id, name and password, each passed through MD5Util.JM. The
 * other is the LoginInfo held on the GlobleApp application object. Login writes only the
 * preferences. getValLogin reads them back through MD5Util.KL into that in-memory object, and
 * getIsLogin checks only the in-memory object. loginOut clears both stores and the WebView
 * cookies, then logs out of the chat SDK.
 */
package com.belterio.ylwx.lshop.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.LoginInfo;
import com.belterio.ylwx.lshop.ui.login.LoginActivity;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;

/**
 * 描 述:LoginUtils
 */
public class LoginUtils {
	private static String TAG = "LoginUtils";

	/**
	 * 作用:登录完成后保存用户信息
	 */
	public static boolean Login(Context mContent, String json_userinfo) {
		boolean flay = false;
		LoginInfo loginInfo = null;
		try {
			// A parse exception lands in the catch below, which shows a toast and returns false.
			loginInfo = JsonUtil.JsonToObject(
					json_userinfo, LoginInfo.class);
			if (loginInfo != null) {
				// The global LoginInfo is not updated here, so getIsLogin stays false until
				// getValLogin loads these values into it.
				SPUtils.put(mContent, "AA441F85211ADF5159FC451713EBE145",
						MD5Util.JM(loginInfo
								.get_fldusername()));
				SPUtils.put(mContent, "B8C0E962061432234ED2DEE62B6C7BA6",
						MD5Util.JM(loginInfo.get_fldpassword()));
				SPUtils.put(mContent, "4548102AB8DA63A4B38D7B20A2948E85",
						MD5Util.JM((loginInfo
								.get_flduserid())));
				flay = true;
			} else {
				Toast.makeText(mContent, "获取登录信息失败!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(mContent, "解析用户信息失败!", Toast.LENGTH_SHORT).show();
		}
		return flay;
	}

	/**
	 * Rebuilds the global LoginInfo from the stored preferences. It returns false if any of the
	 * three keys is empty. The fields it does find are still set.
	 */
	public static boolean getValLogin(Context mContent) {
		boolean flay = true;
		GlobleApp gloableApp = (GlobleApp) mContent
				.getApplicationContext();
		LoginInfo loginInfo = new LoginInfo();
		// SPUtils.get falls back to "" when the key is absent, so an empty value is treated the
		// same as a missing one.
		if (!SPUtils.get(mContent, "4548102AB8DA63A4B38D7B20A2948E85", "").equals("")) {
			loginInfo.set_flduserid(MD5Util
					.KL(SPUtils
							.get(mContent, "4548102AB8DA63A4B38D7B20A2948E85", "")
							.toString()));
		} else {
			flay = false;
		}
		if (!SPUtils.get(mContent, "AA441F85211ADF5159FC451713EBE145", "").equals("")) {
			loginInfo.set_fldusername(MD5Util
					.KL(SPUtils
							.get(mContent, "AA441F85211ADF5159FC451713EBE145", "")
							.toString()));
		} else {
			flay = false;
		}
		if (!SPUtils.get(mContent, "B8C0E962061432234ED2DEE62B6C7BA6", "").equals("")) {
			loginInfo.set_fldpassword(MD5Util
					.KL(SPUtils.get(mContent, "B8C0E962061432234ED2DEE62B6C7BA6", "")
							.toString()));
		} else {
			flay = false;
		}
		// The global object is replaced even when the result is false, so a partial LoginInfo can
		// be left in place.
		gloableApp.setLoginInfo(loginInfo);
		return flay;
	}

	/**
	 * 作用:验证用户是否登录
	 */
	public static boolean getIsLogin(Context mContext) {
		boolean isLogin = true;
		GlobleApp gloableApp = (GlobleApp) (mContext
				.getApplicationContext());
		if (gloableApp == null) {
			// The assignment has no further effect, because the method returns false at once.
			return isLogin = false;
		}
		LoginInfo loginInfo = gloableApp.getLoginInfo();
		if (loginInfo == null) {
			return isLogin = false;
		} else if (loginInfo.get_flduserid() == null
				|| loginInfo.get_flduserid().equals("")
				|| loginInfo.get_fldusername() == null
				|| loginInfo.get_fldusername().equals("")
				|| loginInfo.get_fldpassword() == null
				|| loginInfo.get_fldpassword().equals("")) {
			return isLogin = false;
		}
		return isLogin;
	}

	/**
	 * 作用:打开登录对话框
	 */
	public static void openLogin(Context mContext) {
		Intent openLogin = new Intent();
		openLogin.setClass(mContext, LoginActivity.class);
		mContext.startActivity(openLogin);
	}

	public static void openLoginWithResult(Context mContext) {

	}

	/**
	 * 作用:清空用户登录信息
	 */
	public static void loginOut(Context mContext) {
		GlobleApp gloableApp = (GlobleApp) (mContext
				.getApplicationContext());
		if (gloableApp == null) {
			return;
		}
		LoginInfo loginInfo = gloableApp.getLoginInfo();
		// When there is no global LoginInfo, the method returns before anything is cleared, so the
		// stored preferences and cookies remain.
		if (loginInfo == null) {
			return;
		}
        // An empty LoginInfo is set rather than null, so getIsLogin fails on its empty fields.
        gloableApp.setLoginInfo(new LoginInfo());	//清空全局变量
        SPUtils.clear(mContext);		//清空配置文件
		// The CookieSyncManager instance is created before CookieManager is used to clear the
		// cookie stored for the cookieurl resource and to remove session cookies.
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
		cookieSyncManager.startSync();
		CookieManager cookiesManager = CookieManager.getInstance();
		cookiesManager.setCookie(mContext.getString(R.string.cookieurl), "");      
		cookiesManager.setAcceptCookie(true);
		cookiesManager.removeSessionCookie();		
		Toast.makeText(mContext, "成功退出!", Toast.LENGTH_SHORT).show();
		// The chat SDK logout runs last, and its callbacks are empty, so its outcome is not
		// checked.
		DemoApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}


}
