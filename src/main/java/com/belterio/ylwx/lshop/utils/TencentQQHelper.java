/*
 * Drives QQ login through the Tencent SDK and passes the resulting openid on. login() starts the
 * SDK login with an anonymous BaseUIListener. Its doComplete stores the openid, token and expiry
 * through QQTokenKeeper, then notifies the BindCallBack given to setBindCallBack. The Context
 * given to the constructor must be an Activity, because login() casts it.
 */
package com.belterio.ylwx.lshop.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.belterio.ylwx.lshop.entity.TencentQQToken;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * 描    述:QQ登录 
 */
public class TencentQQHelper {

	public static final String APP_ID = "YOUR_QQ_APP_ID";
	public static final String SCOPE = "get_simple_userinfo";
	public Tencent tencent;
	public Context context;
	public BindCallBack bindCallBack;

	public TencentQQHelper(Context context) {
		this.context = context;
		tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
	}

	public UserInfo userInfo;

	public void login() {
		// A valid session is logged out and login() is called again; the retry reaches the login
		// branch only once isSessionValid() returns false.
		if (!tencent.isSessionValid()) {
			tencent.login((Activity) context, SCOPE, new BaseUIListener() {
				@Override
				protected void doComplete(JSONObject obj) {
					TencentQQToken openIDObj = new TencentQQToken();
					// If a key is missing, filling stops here, yet the token is still saved and
					// the callbacks still fire with whatever fields were set.
					try {
						openIDObj.setOpenid(obj.getString("openid"));
						openIDObj.setAccess_token(obj.getString("access_token"));
						openIDObj.setExpires_in(obj.getString("expires_in"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					QQTokenKeeper.writeAccessToken(context, openIDObj);
					if (bindCallBack != null) {
						// The openid callback runs before the login callback, the reverse of the
						// order in WeiXinHelper.
						bindCallBack.GetOpenIdCallback(openIDObj.getOpenid());
						bindCallBack.LoginCallback(openIDObj.getOpenid());
					}
				}
			});
		} else {
			tencent.logout(context);
			login();
		}
	}

	/**
	 * QQ登录的回调
	 */
	public class BaseUIListener implements IUiListener {

		public void onCancel() {
			Toast.makeText(context, "QQ登录取消",
					Toast.LENGTH_SHORT).show();
		}

		public void onComplete(Object response) {
			try {
				JSONObject jsonResponse = (JSONObject) response;
				doComplete(jsonResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected void doComplete(JSONObject jobj) throws JSONException {
		}

		public void onError(UiError error) {
			Toast.makeText(context, error.errorMessage,
					Toast.LENGTH_SHORT).show();
		}

	}

	public void setBindCallBack(BindCallBack bindCallBack) {
		this.bindCallBack = bindCallBack;
	}
}
