// Stand-in for the QQ SDK's sign-in (com.tencent.tauth.Tencent): no QQ here; a user only when a test gives one.
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A sign-in yields a user only after a test's own call to giveUser; otherwise it reports a cancel. */
public class Tencent {
	private static String givenOpenid;

	private final String appId;
	private JSONObject session;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** A test's call: the next QQ sign-in is granted to the QQ user with this openid (null takes it back). */
	public static void giveUser(String openid) {
		givenOpenid = openid;
	}

	public boolean isSessionValid() {
		return session != null;
	}

	/** Answers on the main looper, as the QQ screen would on its return: the given user once, else a cancel. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openid = givenOpenid;
		givenOpenid = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null) {
					listener.onCancel();
					return;
				}
				try {
					JSONObject answer = new JSONObject();
					answer.put("openid", openid);
					// Unlike QQ, the token is derived from appId and openid, so it repeats for the
					// same user.
					answer.put("access_token", Integer.toHexString((appId + openid).hashCode()));
					answer.put("expires_in", "7776000");
					session = answer;
					listener.onComplete(answer);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}

	public void logout(Context context) {
		session = null;
	}
}
