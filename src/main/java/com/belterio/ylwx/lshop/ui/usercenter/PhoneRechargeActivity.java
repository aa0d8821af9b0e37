/*
 * Tops up the logged-in user's phone with a recharge card. After a login check, rechage verifies
 * that the amount, card number and card password are non-blank, then posts them with the username
 * as userphone to PhoneRecharge.ashx. The button is disabled while the request runs. The callback
 * maps the server's reply string to a toast: "1" finishes with result 2, and every other outcome
 * re-enables the button.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 *	话费充值
 */
public class PhoneRechargeActivity extends Activity {
	@ViewInject(R.id.cardno_phonerecharge_activity)
	private EditText cardno_phonerecharge_activity; // 充值卡卡号
	@ViewInject(R.id.cardpwd_phonerecharge_activity)
	private EditText cardpwd_phonerecharge_activity; // 充值卡密码
	@ViewInject(R.id.money_phonerecharge_activity)
	private EditText money_phonerecharge_activity; // 金额

	@ViewInject(R.id.recharge_phonerecharge_activity)
	private Button recharge_phonerecharge_activity; // 充值按钮

	@ViewInject(R.id.img_modfiypwd_goback)
	private ImageView img_modfiypwd_goback; // 返回

	private Context context;
	/**
	 * Created in onStart and dismissed in both completion callbacks.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonerecharge_activity);
		context = this;

		ViewUtils.inject(this);

		setListener();
	}

	private void setListener() {
		recharge_phonerecharge_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The recharge starts only when login info exists and has a username. With no
				// login info at all, the tap does nothing and shows no toast.
				GlobleApp gloableApp = (GlobleApp) context
						.getApplicationContext();
				if (gloableApp != null && gloableApp.getLoginInfo() != null) {
					if (gloableApp.getLoginInfo().get_fldusername() != null) {
						rechage();
					} else {
						Toast.makeText(context, "请先登录!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		img_modfiypwd_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// 话费充值
	public void rechage() {
		RequestParams params = new RequestParams();
		// The login username is sent as the phone number to top up.
		params.addBodyParameter(
				"userphone",
				((GlobleApp) context.getApplicationContext()).getLoginInfo()
						.get_fldusername());

		// Checks are nested: amount, then card number, then password, each trimmed. The first
		// blank one shows a toast and stops. Parameters are added as each check passes, but the
		// request is sent only after all three pass.
		if (money_phonerecharge_activity.getText().toString().trim().length() == 0) {
			Toast.makeText(context, "请输入充值金额!", Toast.LENGTH_SHORT).show();
		} else {
			params.addBodyParameter("money", money_phonerecharge_activity
					.getText().toString().trim());

			if (cardno_phonerecharge_activity.getText().toString().trim().length() == 0) {
				Toast.makeText(context, "请输入充值卡卡号!", Toast.LENGTH_SHORT).show();
			} else {
				params.addBodyParameter("cardno", cardno_phonerecharge_activity
						.getText().toString().trim());

				if (cardpwd_phonerecharge_activity.getText().toString().trim().length() == 0) {
					Toast.makeText(context, "请输入充值卡密码!", Toast.LENGTH_SHORT).show();
				} else {
					// Disabled before sending. Every callback path below re-enables the button
					// except success, which finishes the activity.
					recharge_phonerecharge_activity.setClickable(false);
					recharge_phonerecharge_activity.setEnabled(false);

					params.addBodyParameter("cardpwd", cardpwd_phonerecharge_activity
							.getText().toString().trim());

					HttpUtils http = new HttpUtils();
					http.send(
							HttpRequest.HttpMethod.POST,
							context.getString(R.string.service_url)
									+ "/Personal/PhoneRecharge.ashx", params,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									// Created only while the field is null.
									if (progressDialog == null) {
										progressDialog = ProgressDialog.show(context,
												"", "正在处理中...");
									}

								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									if (responseInfo != null
											&& responseInfo.result != null) {
										// "1" means success. Named reply codes get specific
										// messages, and "typeerror" and "re8" show the same
										// message. Any other string, or a null response or result,
										// gets the generic failure toast.
										if (responseInfo.result.equals("1")) {
											Toast.makeText(context, "话费充值成功!",
													Toast.LENGTH_SHORT).show();
											// Result code 2 tells the caller that the recharge
											// succeeded.
											PhoneRechargeActivity.this.setResult(2);
											finish();
										} else if (responseInfo.result.equals("nocard")) {
											Toast.makeText(context, "卡号不存在!",
													Toast.LENGTH_SHORT).show();
											recharge_phonerecharge_activity
													.setClickable(true);
											recharge_phonerecharge_activity
													.setEnabled(true);
										} else if (responseInfo.result
												.equals("pwdfalse")) {
											Toast.makeText(context, "充值卡密码错误!",
													Toast.LENGTH_SHORT).show();
											recharge_phonerecharge_activity
													.setClickable(true);
											recharge_phonerecharge_activity
													.setEnabled(true);
										} else if (responseInfo.result
												.equals("carddisabled")) {
											Toast.makeText(context, "此卡被禁用!",
													Toast.LENGTH_SHORT).show();
											recharge_phonerecharge_activity
													.setClickable(true);
											recharge_phonerecharge_activity
													.setEnabled(true);
										} else if (responseInfo.result
												.equals("cardused")) {
											Toast.makeText(context, "此卡已被使用!",
													Toast.LENGTH_SHORT).show();
											recharge_phonerecharge_activity
													.setClickable(true);
											recharge_phonerecharge_activity
													.setEnabled(true);
										} else if (responseInfo.result
												.equals("typeerror")) {
											Toast.makeText(context, "此卡类型不是开户卡!",
													Toast.LENGTH_SHORT).show();
											recharge_phonerecharge_activity
													.setClickable(true);
											recharge_phonerecharge_activity
													.setEnabled(true);
										} else if (responseInfo.result.equals("re8")) {
											Toast.makeText(context, "此卡类型不是开户卡!",
													Toast.LENGTH_SHORT).show();
											recharge_phonerecharge_activity
													.setClickable(true);
											recharge_phonerecharge_activity
													.setEnabled(true);
										} else {
											Toast.makeText(context, "话费充值失败!",
													Toast.LENGTH_SHORT).show();
											recharge_phonerecharge_activity
													.setClickable(true);
											recharge_phonerecharge_activity
													.setEnabled(true);
										}

									} else {
										Toast.makeText(context, "话费充值失败!",
												Toast.LENGTH_SHORT).show();
										recharge_phonerecharge_activity
												.setClickable(true);
										recharge_phonerecharge_activity
												.setEnabled(true);
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									// On a transport failure the dialog is dismissed, the button
									// is re-enabled and the library's message is appended to the
									// toast.
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									recharge_phonerecharge_activity.setClickable(true);
									recharge_phonerecharge_activity.setEnabled(true);
									Toast.makeText(context, "请求话费充值失败!" + msg,
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		}
	}
}
