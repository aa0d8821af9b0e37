/*
 * Second half of password recovery: takes the phone from the "phone" Intent extra, collects a new
 * password twice, and posts the phone and trimmed password to an update endpoint. On a "yes" reply
 * it shows success, sends a second request that resets the chat account password for the same
 * phone, and closes. "namefalse" and "no" show errors and keep the screen open. Without the extra,
 * phone stays null and submission is refused with a prompt to request a new code.
 */
package com.belterio.ylwx.lshop.ui.findpassword;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.netphone.utils.MD5Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends FragmentActivity {
	private Context context;
	@ViewInject(R.id.txt_password_modifypassword_activity)
	private EditText txt_password_modifypassword_activity;// 新密码
	@ViewInject(R.id.txt_newpassword_modifypassword_activity)
	private EditText txt_newpassword_modifypassword_activity;// 确认密码
	@ViewInject(R.id.btn_zhaohuimima_findpassword_activity)
	private Button btn_zhaohuimima_findpassword_activity;// 确定按钮
	@ViewInject(R.id.btn_back_modifypassword_activity)
	private ImageView btn_back_modifypassword_activity;// 返回按钮

	private ProgressDialog dialog = null;
	/**
	 * Null unless the starting Intent carries a "phone" extra.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (getIntent().getStringExtra("phone") != null) {
			phone = getIntent().getStringExtra("phone");
		}
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("加载中...");
			dialog.setCanceledOnTouchOutside(false);
		}
		setContentView(R.layout.modifypassword_activity);
		// Binds the @ViewInject fields, which setListener needs, so it must follow setContentView.
		ViewUtils.inject(this);
		setListener();
	}

	private void setListener() {
		// 返回按钮
		btn_back_modifypassword_activity
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		// 确定按钮
		btn_zhaohuimima_findpassword_activity
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Validation order: new password non-empty, confirmation non-empty, both
						// equal after trimming, then phone present; only the first rule that fails
						// is reported.
						if (txt_password_modifypassword_activity.getText()
								.toString().trim().length() == 0) {
							Toast.makeText(context, "请输入新密码!",
									Toast.LENGTH_SHORT).show();
						} else if (txt_newpassword_modifypassword_activity
								.getText().toString().trim().length() == 0) {
							Toast.makeText(context, "请输入确认密码!",
									Toast.LENGTH_SHORT).show();
						} else if (!txt_password_modifypassword_activity
								.getText().toString().trim()
								.equals(txt_newpassword_modifypassword_activity
										.getText().toString().trim())) {
							Toast.makeText(context, "新密码和确认密码必须相同!",
									Toast.LENGTH_SHORT).show();
						} else if (phone == null) {
							Toast.makeText(context, "请重新获取验证码!",
									Toast.LENGTH_SHORT).show();
						} else {
							RequestParams params = new RequestParams();
							params.addBodyParameter("phone", phone);
							// The trimmed password is sent as typed here, while restChatPwd sends
							// it through MD5Util.MD5.
							params.addBodyParameter(
									"password",
									txt_password_modifypassword_activity
											.getText().toString().trim());
							HttpUtils http = new HttpUtils();
							// Posts to the service_url resource plus /login/UpdatePassword.ashx;
							// the dialog is dismissed on any reply, and replies other than
							// "namefalse", "no" and "yes" show no message.
							http.send(
									HttpRequest.HttpMethod.POST,
									context.getString(R.string.service_url)
											+ "/login/UpdatePassword.ashx",
									params, new RequestCallBack<String>() {
										@Override
										public void onStart() {
											if (dialog != null) {
												dialog.show();
											}
										}

										@Override
										public void onLoading(long total,
												long current, boolean isUploading) {

										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											if (dialog != null) {
												dialog.dismiss();
											}
											if (responseInfo != null
													&& (responseInfo.result != null && !responseInfo.result
															.equals(""))) {
												String info = responseInfo.result;
												if (info.equals("namefalse")) {
													Toast.makeText(
															context,
															"该手机号码不存在!",
															Toast.LENGTH_SHORT)
															.show();
												} else if (info.equals("no")) {
													Toast.makeText(context,
															"密码修改失败!",
															Toast.LENGTH_SHORT)
															.show();
												} else if (info.equals("yes")) {
													Toast.makeText(context,
															"修改密码成功!",
															Toast.LENGTH_SHORT)
															.show();
													//修改环信密码
													restChatPwd(context, phone, txt_password_modifypassword_activity.getText().toString().trim());
													finish();
												}
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											if (dialog != null) {
												dialog.dismiss();
											}
											Toast.makeText(context,
													"请求密码修改失败,请检查网络!",
													Toast.LENGTH_SHORT).show();
										}
									});
						}

					}
				});
	}
	
	/* 修改环信密码
	 * 
	 * @param context
	 * @param chatId
	 * @param pwd
	 */
	private void restChatPwd(final Context context,final String chatId, String pwd) {
		RequestParams params = new RequestParams();
		// chatId is the recovery phone number passed in by the caller, sent as the chat username.
		params.addBodyParameter("username", chatId);
		// 修改之后的密码，进行MD5加密
		params.addBodyParameter("newpwd", MD5Util.MD5(pwd));
	
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, context.getString(R.string.service_url)
				+ "/huanxin/ResetPwd.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null
								&& responseInfo.result.indexOf("404") == -1) {
							if (responseInfo.result.indexOf("{") != -1) {
							}
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});
	}
}
