/*
 * Signs a user in with a username and password, or with a QQ or WeChat openid, against the same
 * login endpoint. Password login posts the username and the MD5 of the password; third-party login
 * posts only qqopenid or wxopenid as a query parameter once the helper hands back an openid.
 * Replies are either plain codes (namefalse, pwdfalse, userlock, noopenid) or a login record; a
 * record accepted by LoginUtils.Login starts ChatUtil.LoginChat with the handler and finishes with
 * result 103. The back button and the back key finish with result 3, and noopenid on third-party
 * login opens registration.
 */
package com.belterio.ylwx.lshop.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.LoginInfo;
import com.belterio.ylwx.lshop.ui.findpassword.FindPasswordActivity;
import com.belterio.ylwx.lshop.ui.registered.RegisteredActivity;
import com.belterio.ylwx.lshop.utils.BindCallBack;
import com.belterio.ylwx.lshop.utils.ChatUtil;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.belterio.ylwx.lshop.utils.TencentQQHelper;
import com.belterio.ylwx.lshop.utils.WeiXinHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class LoginActivity extends FragmentActivity {

	@ViewInject(R.id.btn_back_login_activity)
	private ImageView btn_back_login_activity;

	@ViewInject(R.id.edt_phone_login_activity)
	private EditText edt_phone_login_activity;
	
	@ViewInject(R.id.edt_word_login_activity)
	private EditText edt_word_login_activity;
	
	@ViewInject(R.id.findpassword_login_activity)
	private TextView findpassword_login_activity;

	@ViewInject(R.id.registered_login_activity)
	private Button registered_login_activity;

	@ViewInject(R.id.btn_login_login_activity)
	private Button btn_login_login_activity;

	@ViewInject(R.id.btn_login_qq)
	private Button btnQQ;

	@ViewInject(R.id.btn_login_weixin)
	private Button btnWx;

	private Context context;

	/**
	 * Created with the activity, so it is bound to the main thread's looper and handleMessage runs
	 * there; it receives the chat-login outcome.
	 */
	private MyHandler myhandler = new MyHandler();
	
	/**
	 * "0" for password, "1" for QQ, "2" for WeChat; the click handlers set it before starting a
	 * flow, and the callbacks read it whenever they later fire.
	 */
	private String loginType = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		context = this;
		// Must come after setContentView and before setListener, since setListener dereferences
		// the injected views.
		ViewUtils.inject(this);
		setListener();
	}

	private void setListener() {
		btn_back_login_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Result 3 marks a user exit without login, the same code onKeyDown returns for
				// the back key.
				LoginActivity.this.setResult(3);
				LoginActivity.this.finish();
			}
		});

		registered_login_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, RegisteredActivity.class);
				startActivity(intent);
			}
		});
		
		findpassword_login_activity.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, FindPasswordActivity.class);
				startActivity(intent);
			}
		});

		btn_login_login_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				login();
			}
		});

		btnQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For QQ the openid is taken from LoginCallback; GetOpenIdCallback is left empty.
				loginType = "1";
				TencentQQHelper qqHelper = new TencentQQHelper(context);
				qqHelper.setBindCallBack(new BindCallBack() {

					@Override
					public void GetOpenIdCallback(String openid) {
					}

					@Override
					public void LoginCallback(String openid) {
						otherLogin(loginType, openid);
					}
				});
				qqHelper.login();
			}
		});

		btnWx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginType = "2";
				// WeiXinHelper is set up through static members, so context and callback are
				// assigned before requestAuth; for WeChat the openid is taken from
				// GetOpenIdCallback instead.
				WeiXinHelper.context = context;
				WeiXinHelper.setBindCallBack(new BindCallBack() {

					@Override
					public void GetOpenIdCallback(String openid) {
						otherLogin(loginType, openid);
					}

					@Override
					public void LoginCallback(String openid) {
					}
				});
				WeiXinHelper.requestAuth();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// getOpenId is only called when isWXLogin is set on return; clearing the flag on every
		// resume keeps later resumes from calling it again.
		if (WeiXinHelper.isWXLogin) {
			WeiXinHelper.getOpenId();
		}
		WeiXinHelper.isWXLogin = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only the back key is consumed here; every other key goes to the default handling.
		boolean flag = false; 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(3);
			LoginActivity.this.finish();
			flag = true;
		} else { 
			flag = super.onKeyDown(keyCode, event); 
		} 

		return flag; 
	}
	
	/**
	 * 登陆
	 */
	private void login() {
		// Both fields are checked after trimming, so input of only spaces counts as empty, and the
		// trimmed values are what gets sent.
		if (edt_phone_login_activity.getText().toString().trim().length() == 0) {
			Toast.makeText(context, "请输入用户名!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (edt_word_login_activity.getText().toString().trim().length() == 0) {
			Toast.makeText(context, "请输入密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", edt_phone_login_activity.getText().toString().trim());
		// The server receives the MD5 of the trimmed password, never the plain text.
		params.addBodyParameter("userpwd", MD5Util.MD5(edt_word_login_activity.getText().toString().trim()));
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,context.getString(R.string.service_url)+ "/login/login.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				//请求开始
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				//正在连接
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//连接成功,回调数据
				if (responseInfo == null || responseInfo.result == null || responseInfo.result.equals("")) {
					// A null or empty reply ends silently, with no message to the user.
					return;
				}
				String info = responseInfo.result;
				if (info.equals("namefalse")) {
					Toast.makeText(context, "用户名不存在,请先注册!", Toast.LENGTH_SHORT).show();
				} else if (info.equals("pwdfalse")) {
					Toast.makeText(context, "登录失败,请确定密码是否正确!", Toast.LENGTH_SHORT).show();
				} else if (info.equals("userlock")) {
					Toast.makeText(context, "用户处于封锁状态!", Toast.LENGTH_SHORT).show();
				} else if (info.equals("noopenid")) {
					
				} else {
					// Any reply that is not one of the known codes is treated as the login record;
					// LoginUtils.Login decides whether it is accepted, and only then is it parsed
					// into LoginInfo for the chat credentials before finishing with 103. A
					// noopenid reply does nothing on this path.
					if (LoginUtils.Login(context, info)) {
						LoginInfo loginInfo = JsonUtil.JsonToObject(info,LoginInfo.class);
						ChatUtil.LoginChat(myhandler, loginInfo.get_fldusername(), loginInfo.get_fldpassword());
						setResult(103);
						LoginActivity.this.finish();
					}
				}
			}

			@Override
			public void onFailure(HttpException error,String msg) {
				//连接失败
				Toast.makeText(context, "请求登录失败,请检查网络!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void otherLogin(String loginType, String openId) {
		RequestParams params = new RequestParams();
		// Any other loginType adds no openid parameter, so the request carries no parameters.
		if (loginType.equals("1")) {
			params.addQueryStringParameter("qqopenid", openId);
		} else if (loginType.equals("2")) {
			params.addQueryStringParameter("wxopenid", openId);
		}
		// Final copies let the anonymous callback use the values passed to this call, even if the
		// loginType field changes before the reply arrives.
		final String logopenId = openId;
		final String logloginType = loginType;
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,context.getString(R.string.service_url)+ "/login/login.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				//请求开始
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				//正在连接
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//连接成功,回调数据
				if (responseInfo == null || responseInfo.result == null || responseInfo.result.equals("")) {
					return;
				}
				String info = responseInfo.result;
				if (info.equals("namefalse")) {
					Toast.makeText(context, "用户名不存在,请先注册!", Toast.LENGTH_SHORT).show();
				} else if (info.equals("pwdfalse")) {
					Toast.makeText(context, "登录失败,请确定密码是否正确!", Toast.LENGTH_SHORT).show();
				} else if (info.equals("userlock")) {
					Toast.makeText(context, "用户处于封锁状态!", Toast.LENGTH_SHORT).show();
				} else if (info.equals("noopenid")) {
					// The noopenid reply opens registration carrying the login type and openid,
					// and this activity stays open behind it.
					Intent openRegist = new Intent();
					openRegist.setClass(context, RegisteredActivity.class);
					openRegist.putExtra("loginType", logloginType);
					openRegist.putExtra("openId", logopenId);
					context.startActivity(openRegist);
				} else {
					if (LoginUtils.Login(context, info)) {
						LoginInfo loginInfo = JsonUtil.JsonToObject(info,LoginInfo.class);
						ChatUtil.LoginChat(myhandler, loginInfo.get_fldusername(), loginInfo.get_fldpassword());
						setResult(103);
						LoginActivity.this.finish();
					}
				}
			}

			@Override
			public void onFailure(HttpException error,String msg) {
				//连接失败
				Toast.makeText(context, "请求登录失败,请检查网络!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * LoginChat is started just before finish, so its message can arrive after the activity is
	 * closing; the toast uses the stored context, and message codes other than 108 and 109 are
	 * ignored.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 108: chat login succeeded, 109: chat login failed
			if (msg.what == 108) {
				Toast.makeText(context, "登录信聊成功!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 109) {
			}
		}
	}
}
