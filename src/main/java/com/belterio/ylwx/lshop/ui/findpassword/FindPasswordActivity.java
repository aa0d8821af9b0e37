/*
 * Drives the first half of password recovery: the user enters an 11-character phone number, asks
 * the server to send a verification code, then submits that code for checking. A 60-second
 * CountDownTimer locks the request button after each accepted request. The phone number the code
 * was requested for is kept in a field, and the check step refuses any typed phone that differs
 * from it. When the server answers "yes" to the code, the phone is passed to
 * ModifyPasswordActivity and this screen closes.
 */
package com.belterio.ylwx.lshop.ui.findpassword;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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
 * 找回密码
 */
public class FindPasswordActivity extends FragmentActivity {
	private Context context;
	@ViewInject(R.id.txt_phone_findpassword_activity)
	private EditText txt_phone_findpassword_activity;// 手机号
	@ViewInject(R.id.txt_yanzhengma_findpassword_activity)
	private EditText txt_yanzhengma_findpassword_activity;// 验证码
	@ViewInject(R.id.btn_hqyzm_findpassword_activity)
	private Button btn_hqyzm_findpassword_activity;// 获取验证码
	@ViewInject(R.id.btn_zhaohuimima_findpassword_activity)
	private Button btn_zhaohuimima_findpassword_activity;// 找回密码
	@ViewInject(R.id.btn_back_findpassword_activity)
	private ImageView btn_back_findpassword_activity;// 返回按钮

	/**
	 * Raw body of the last non-empty code-request reply, compared against the "namefalse" and
	 * "Phonefalse" markers.
	 */
	private String registerCode;
	private String parentID;

	/**
	 * One dialog shared by both requests: shown in onStart, dismissed in onSuccess or onFailure.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Text of the phone field when the last non-empty code-request reply arrived; it stays null
	 * until then, so the recovery click rejects any input before a reply.
	 */
	private String phone;

	/**
	 * 倒计时对象
	 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.findpassword_activity);
		// Fills the @ViewInject fields from the layout, so it must follow setContentView and come
		// before initData and setListener, which use those views.
		ViewUtils.inject(this);
		initData();
		setListener();
	}

	private void initData() {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("加载中...");
			dialog.setCanceledOnTouchOutside(false);
		}
		// Counts 60 s in 1 s ticks; onTick shows whole seconds left, e.g. 45300 ms remaining gives
		// 45300 / 1000 = 45 and the label "剩余:45秒".
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millis) {
				btn_hqyzm_findpassword_activity.setText("剩余:" + millis / 1000
						+ "秒");
			}

			@Override
			public void onFinish() {
				// The request handler only proceeds when the button text equals this exact label,
				// so restoring it re-enables requests.
				btn_hqyzm_findpassword_activity.setText("获取验证码");
				btn_hqyzm_findpassword_activity.setClickable(true);
			}
		};
	}

	private void setListener() {
		// 获取验证码
		btn_hqyzm_findpassword_activity
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (countDownTimer != null) {
							// While counting down, the text differs from the idle label, and that
							// case is treated as a code already sent.
							if (btn_hqyzm_findpassword_activity.getText()
									.equals("获取验证码")) {
								if (valPhone()) {// 请求验证码
									// valPhone returns true as soon as the request is queued, so
									// the countdown starts before the server's answer and whatever
									// that answer is.
									countDownTimer.start();
									btn_hqyzm_findpassword_activity
											.setClickable(false);
								}
							} else {
								Toast.makeText(context, "验证码已发送,请耐心等待信息!",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		// 找回密码
		btn_zhaohuimima_findpassword_activity
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 收起键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								txt_phone_findpassword_activity
										.getWindowToken(), 0);
						// 去除键盘焦点
						txt_phone_findpassword_activity.clearFocus();
						// Checks run in order: empty code, then typed phone against the phone the
						// code was requested for. Because phone is null until a reply arrives, the
						// second check also stops a submit made before any code request.
						if (txt_yanzhengma_findpassword_activity.getText()
								.toString().trim().length() == 0) {
							Toast.makeText(context, "请输入验证码!",
									Toast.LENGTH_SHORT).show();
						} else if (!txt_phone_findpassword_activity.getText()
								.toString().trim().equals(phone)) {
							Toast.makeText(context,
									"输入的手机号码与获取的验证码的手机号码不符!",
									Toast.LENGTH_SHORT).show();
						} else {
							// valCode repeats the empty-code check and also requires 11 characters
							// before posting.
							valCode();// 验证手机号和验证码
						}
					}
				});
		// 返回按钮
		btn_back_findpassword_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 验证手机号码并请求发送验证码
	 */
	private boolean valPhone() {
		// Only the length of the trimmed text is checked, while the untrimmed text is what gets
		// sent.
		if (txt_phone_findpassword_activity.getText().toString().trim()
				.length() == 11) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", txt_phone_findpassword_activity
					.getText().toString());
			HttpUtils http = new HttpUtils();
			// The URL is the service_url string resource plus /login/ForgetPassword.ashx; the
			// callbacks run after valPhone has already returned.
			http.send(HttpRequest.HttpMethod.POST, context.getString(R.string.service_url)
					+ "/login/ForgetPassword.ashx", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							if (dialog != null) {
								dialog.show();
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog != null) {
								dialog.dismiss();
							}
							// A null or empty reply only dismisses the dialog and shows nothing.
							if (responseInfo != null
									&& (responseInfo.result != null && !responseInfo.result
											.equals(""))) {
								// Any non-empty reply is stored and phone is captured, including
								// the two error markers; replies other than those markers show no
								// message.
								registerCode = responseInfo.result;
								phone = txt_phone_findpassword_activity
										.getText().toString();
								if (registerCode.equals("namefalse")) {
									Toast.makeText(context, "该手机号码不存在!",
											Toast.LENGTH_SHORT).show();
								} else if (registerCode.equals("Phonefalse")) {
									Toast.makeText(context, "获取验证码失败!",
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (dialog != null) {
								dialog.dismiss();
							}
							Toast.makeText(context, "请求获取验证码失败,请检查网络!",
									Toast.LENGTH_SHORT).show();
						}
					});
			// Returned right after queueing the asynchronous request, not after its result.
			return true;
		} else {
			Toast.makeText(context, "请输入正确的手机号码!", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	/**
	 * 校验验证码
	 */
	private void valCode() {
		if (txt_yanzhengma_findpassword_activity.getText().toString().trim()
				.length() == 0) {
			Toast.makeText(context, "请输入验证码!", Toast.LENGTH_SHORT).show();
		} else if (txt_phone_findpassword_activity.getText().toString().trim()
				.length() == 11) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", txt_phone_findpassword_activity
					.getText().toString().trim());
			params.addBodyParameter("code",
					txt_yanzhengma_findpassword_activity.getText().toString()
							.trim());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, context.getString(R.string.service_url)
					+ "/login/IsPasswordCode.ashx", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							if (dialog != null) {
								dialog.show();
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog != null) {
								dialog.dismiss();
							}
							if (responseInfo != null
									&& (responseInfo.result != null && !responseInfo.result
											.equals(""))) {
								// phone is refreshed from the field, which matched the stored
								// value in the caller's check.
								phone = txt_phone_findpassword_activity
										.getText().toString();
								if (responseInfo.result.equals("yes")) {
									Intent intent = new Intent();
									intent.setClass(context,
											ModifyPasswordActivity.class);
									intent.putExtra("phone", phone);
									startActivity(intent);
									// After handing the phone to the password form, this activity
									// is closed, so it is not left in the back stack.
									finish();
								} else if (responseInfo.result.equals("no")) {
									Toast.makeText(context, "验证码错误!",
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (dialog != null) {
								dialog.dismiss();
							}
							Toast.makeText(context, "请求校验验证码失败,请检查网络!",
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			Toast.makeText(context, "请输入正确的手机号码!", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
