/*
 * Runs the SMS-code step of a card payment. It shows the phone number, starts a 60-second resend
 * countdown and lets the user confirm once a six-character code is entered. Confirming opens a
 * password dialog through DialogUtils, which calls back submitOrder or forgetPwd by name.
 * submitOrder posts the payment request, and CheckCardHandle decrypts the reply and opens
 * PayFinishActivity. The resend area restarts the countdown and posts a new SMS request, and
 * UTCHandle merges that reply's fields into mBundle, the one bundle that every request in this
 * class reads.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;
import com.mirolio.pay.entity.BankCardEntity;
import com.mirolio.pay.http.AsyncHttpClient;
import com.mirolio.pay.http.AsyncHttpUtils;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.http.JsonHttpResponseHandler;
import com.mirolio.pay.util.DialogUtils;
import com.mirolio.pay.util.DownLoadDialog;
import com.mirolio.pay.util.MResource;
import com.mirolio.pay.util.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPaySendCodeAc extends Activity {
	private static final String TAG = CommonPaySendCodeAc.class.getSimpleName();
	private LinearLayout mBackLl, mCodeLl;
	private TextView mTitleTv, mCodeTv, mHintPTv;
	private EditText mCodeEt;
	private Button mNextBtn;
	/**
	 * mPhoneNo starts empty so the hint text can still be built when the intent carries no card
	 * entity.
	 */
	private String mCodeNo,mPhoneNo="";
	/**
	 * Only mNextFlag gets the initializer; mFlag stays false until onCreate starts the first
	 * countdown, and cancel is called only while it is true. mNextFlag holds the result of the
	 * last checkData call.
	 */
	private boolean mFlag,mNextFlag = true;
	/**
	 * Replaced on each resend, so a later cancel reaches only the newest timer.
	 */
	private TimeCount time;
	private Bundle mBundle,fpBundle;
	private BankCardEntity mEntity=null;
	/**
	 * While true, back finishes this screen directly; when false, back asks for confirmation
	 * before cancelling the whole payment.
	 */
	private boolean mBackFlag = true;
	 /**
	  * Both clients are kept as fields only so onPause can cancel their pending requests.
	  */
	 private AsyncHttpClient client_plugPay;
	private AsyncHttpClient client_unionTokenConsumeSMS;
	/**
	 * Handles the reply to the payment submitted from submitOrder.
	 */
	JsonHttpResponseHandler CheckCardHandle = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i(TAG + "--onfailure====解析银联卡支付返回报文" + errorResponse, throwable.toString());
			Utils.cacelPayDialog(CommonPaySendCodeAc.this,"连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.cacelPayDialog(CommonPaySendCodeAc.this,"连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// The reply body is encrypted; the decrypted text is JSON whose plugPayRspMsg.msgrsp
			// object carries retcode and retshow.
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG + "--银联卡支付返回报文:encryptStr", encryptStr.toString());
			try {
				DownLoadDialog.dismissProgressDialog();
				JSONObject jsStr = new JSONObject(encryptStr).getJSONObject("plugPayRspMsg");
				JSONObject jsonObject = jsStr.getJSONObject("msgrsp");
				String retcode = jsonObject.getString("retcode");
				String retshow = jsonObject.getString("retshow");
				Intent intent = new Intent();
				// "0000" marks success as isSuc "1". "0001" means a wrong code, so the user stays
				// here to retry. Any other code, such as "0500", sets isSuc "2" and still goes to
				// the finish screen with retshow as its message.
				if ("0000".equals(retcode)) {
					mBundle.putString("isSuc", "1");
				}else if("0001".equals(retcode)){
					Utils.ToastCenter(getApplicationContext(), "验证码错误，请重新输入");
					// The timer was already cancelled when Next was pressed, so calling onFinish
					// directly just restores the resend label, colour and clickability.
					time.onFinish();
					return;
				}else{
					mBundle.putString("isSuc", "2");
				}
				if(mBundle==null){
					Utils.promptDialog(CommonPaySendCodeAc.this,"您的操作已超时，请重新发起支付！");
				}else {
					mBundle.putString("paymsg",retshow);
					intent.putExtras(mBundle);
					intent.setClass(CommonPaySendCodeAc.this, PayFinishActivity.class);
					startActivity(intent);	
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Handles the reply to a resend-SMS request made from the resend area.
	 */
	JsonHttpResponseHandler UTCHandle = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i(TAG + "--onfailure====解析常用支付银联无跳转发短信接口返回报文" + errorResponse, throwable.toString());
			Utils.cacelPayDialog(CommonPaySendCodeAc.this,"连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.cacelPayDialog(CommonPaySendCodeAc.this,"连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG + "--常用支付银联无跳转发短信接口返回报文:encryptStr", encryptStr.toString());
			try {
				DownLoadDialog.dismissProgressDialog();
				JSONObject jsStr = new JSONObject(encryptStr).getJSONObject("openCardBackRspMsg");
				JSONObject jsonObject = jsStr.getJSONObject("msgrsp");
				String retcode = jsonObject.getString("retcode");
				String retshow = jsonObject.getString("retshow");
				// On success, token, orderId and txnAmt are copied into mBundle only when present
				// and non-null. A later submitOrder sends them; a missing field keeps whatever
				// value mBundle already had.
				if ("0000".equals(retcode)) {
					if (!jsonObject.isNull("token")) {
						String token = jsonObject.getString("token");
						mBundle.putString("token", token);
					}
					if (!jsonObject.isNull("orderId")) {
						String orderId = jsonObject.getString("orderId");
						mBundle.putString("orderId", orderId);
					}
					if (!jsonObject.isNull("txnAmt")) {
						String txnAmt = jsonObject.getString("txnAmt");
						mBundle.putString("txnAmt", txnAmt);
					}
				} else {
					// On failure, the server's own retshow text is shown to the user.
					Utils.ToastCenter(getApplicationContext(), retshow);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(), "数据解析异常，请重新操作！");
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (client_plugPay != null) {
			System.out.println("========================client_plugPay退出成功！");
			// Passing true lets requests already in flight be interrupted, not just queued ones.
			client_plugPay.cancelAllRequests(true);
		}
		if(client_unionTokenConsumeSMS!=null){
			System.out.println("========================client_quickPaySendCode退出成功！");
			client_unionTokenConsumeSMS.cancelAllRequests(true);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "pay_activity_common_pay_sendcode"));
		Utils.addActivity(CommonPaySendCodeAc.this);
		
		mBundle = new Bundle();
		fpBundle = new Bundle();
		// The fresh bundles are replaced at once by the intent extras. The intent must carry
		// extras, since mBundle is dereferenced on the next line.
		mBundle = getIntent().getExtras();
		fpBundle = getIntent().getExtras();
		mEntity=(BankCardEntity) mBundle.getSerializable("mEntity");
		if(mEntity!=null){
			mPhoneNo = mEntity.getMobile();
		}

		mFlag = true;
		// Runs 60000 ms with a tick each 1000 ms. The label shows whole seconds left, so 42500 ms
		// remaining shows 42.
		time = new TimeCount(60000, 1000);
		time.start();
		// The timer's callbacks run on the main thread after onCreate returns, so setViews has
		// bound mCodeTv and mCodeLl before the first tick uses them.
		setViews();
		setLinstener();
	}

	private void setViews() {
		mBackLl = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_goback_lay"));
		mTitleTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_title_name_tx"));
		mTitleTv.setText("短信验证");
		mHintPTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "hint_phone_no_tv"));
		mCodeTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_code"));
		mCodeLl = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "get_send_code_ll"));
		mCodeEt = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_input_code_edt"));
		mNextBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_ok"));
		mCodeEt.addTextChangedListener(new CodeEditChangedListener());

		mHintPTv.setText("请输入" + Utils.getMobileString(mPhoneNo)
				+ "收到的短信验证码");
	}
	/**
	 * Enables Next for any non-blank input; the six-character length rule is checked only later,
	 * in checkData.
	 */
	public void checkEdit() {
		if (!TextUtils.isEmpty(mCodeEt.getText().toString().trim())) {
			mNextBtn.setSelected(true);
			mNextBtn.setClickable(true);
		} else {
			mNextBtn.setSelected(false);
			mNextBtn.setClickable(false);
		}
	}
	private void setLinstener() {
		mBackLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBackFlag) {
					if (mFlag) {
						time.cancel();
					}
					finish();
				} else {
					exitPayDialog(CommonPaySendCodeAc.this,"是否取消支付？","cancel");
				}

			}
		});
		mCodeLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastClick()) {
					mFlag = true;
					// onTick keeps mCodeLl unclickable during a countdown, so a new timer normally
					// starts only after the previous one has finished.
					time = new TimeCount(60000, 1000);
					time.start();
					// The SMS request builder reads these fields from mBundle along with the card
					// data passed in from the previous screen.
					mBundle.putString("operate", "");
					mBundle.putString("reqWay", "1");
					DownLoadDialog.showMyProgressDialog(CommonPaySendCodeAc.this, "示例支付");
					GetCommonUnionTokenConsumeSMSReqMsg(getApplicationContext(), mBundle);
				}
			}
		});
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that Utils.isFastClick reports as rapid repeats are ignored, so one press
				// sends at most one payment flow.
				if (!Utils.isFastClick()) {
					checkData();
					if (mNextFlag) {
						// The countdown is stopped before the password dialog opens; the
						// wrong-code path in CheckCardHandle depends on this.
						if (mFlag) {
							time.cancel();
						}
						mCodeNo = mCodeEt.getText().toString().trim();
						mBundle.putString("msgCode", mCodeNo);
						payDataSure();// 常用支付
					}
				}
			}
		});
	}

	/**
	 * 支付确认
	 */
	private void payDataSure() {
		// These keys are added to mBundle before the dialog opens, so submitOrder's request
		// builder finds them there.
		mBundle.putString("cipherKey", "YOUR_CIPHER_KEY");
		mBundle.putString("eccKey", Common.ECC_KEY);
		mBundle.putString("license", Common.LICENSE);
		// The dialog's amount label, e.g. balance 12.5 gives "￥12.5"; a missing balance key yields
		// 0.0.
		String[] values = new String[] { "￥"+mBundle.getDouble("balance") };
		createDialog(values);
	}
	
	/**
	 * 弹出dialog
	 */
	private void createDialog(String[] values) {
		String dlgXmlName = "pay_dialog_input_pwd_settle_accounts";
		String[] btnIds = new String[] { "dialog_btn_ok", "dialog_btn_cancel", "dialog_btn_close", "dialog_forget_tv" };
		String[] ids = new String[] { "dialog_money_tv", "dialog_pwd_tv" };
		String classname = CommonPaySendCodeAc.class.getName();
		// DialogUtils calls these methods by name
		String[] methodName = new String[] { "submitOrder", "forgetPwd" };
		DialogUtils.promptDialog(CommonPaySendCodeAc.this, dlgXmlName, btnIds, mBundle, ids, values, classname, methodName);
	}

	/**
	 * 确定提交
	 */
	public void submitOrder(String payMoney, String pwdText, Dialog dlg) {
		// The password is stored in mBundle, which then carries code, keys, token and password
		// into the payment request.
		mBundle.putString("payPwd", pwdText);
		DownLoadDialog.showMyProgressDialog(CommonPaySendCodeAc.this, "示例支付");
		GetGoPayHttp(getApplicationContext(), mBundle);
		// The progress dialog shown above stays up until CheckCardHandle dismisses it.
		dlg.dismiss();
	}
	/**
	 * 忘记密码
	 */
	public void forgetPwd(Dialog dlg) {
		Intent intent = new Intent(CommonPaySendCodeAc.this, FindPwdCheckBankCardAc.class);
		// Uses fpBundle, taken from the intent extras, so the extra request fields written into
		// mBundle here are not passed along.
		intent.putExtras(fpBundle);
		startActivity(intent);
		dlg.dismiss();
	}
	
	protected void checkData() {
		mCodeNo = mCodeEt.getText().toString().trim();
		mNextFlag = true;
		// Both checks run, so an empty code shows two toasts; either failure leaves mNextFlag
		// false and stops the Next handler.
		if (TextUtils.isEmpty(mCodeNo)) {
			Utils.ToastCenter(getApplicationContext(), "短信验证码不能为空！");
			mNextFlag = false;
		}
		if (mCodeNo.length() != 6) {
			Utils.ToastCenter(getApplicationContext(), "短信验证码格式不正确！");
			mNextFlag = false;
		}
	}

	/**
	 * 常用支付银联无跳转发短信接口
	 */
	protected void GetCommonUnionTokenConsumeSMSReqMsg(Context applicationContext, Bundle bundle) {
		String entity = GetHeadMsg.GetCommonUnionTokenConsumeSMSReqMsg("openCardBackReqMsg", bundle, CommonPaySendCodeAc.this).toString();// 常用支付银联无跳转短信
		try {					
			// Each request allows 20000 ms, with one retry after a 10000 ms wait.
			client_unionTokenConsumeSMS = AsyncHttpUtils.getHttpClient();
			client_unionTokenConsumeSMS.setTimeout(20000);
			client_unionTokenConsumeSMS.setMaxRetriesAndTimeout(1, 10000);
			AsyncHttpUtils.post(getApplicationContext(), entity, UTCHandle, Common.UNIONTOKENCONSUMESMS);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void GetGoPayHttp(Context context, Bundle bundle) {
		// Builds the plugPayReqMsg payment body from every field collected in mBundle.
		String entity = GetHeadMsg.GetCheckCardCommPayReqMsg("plugPayReqMsg", bundle, CommonPaySendCodeAc.this).toString();
		try {
			client_plugPay = AsyncHttpUtils.getHttpClient();
			client_plugPay.setTimeout(20000);
			client_plugPay.setMaxRetriesAndTimeout(1, 10000);
			AsyncHttpUtils.post(context, entity, CheckCardHandle, Common.PAYNUMBERNO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 支付取消确定提示弹框
	 */
	private void exitPayDialog(Activity activity, String msg,final String result){
		// "否" simply closes the dialog; only "是" cancels the countdown and the payment.
		Dialog alertDialog = new AlertDialog.Builder(activity).
				setTitle("温馨提示").
				setMessage(msg).
				setPositiveButton("否", null).
				setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mFlag) {
							time.cancel();
						}
						dialog.dismiss();
						// Reports the cancel result through the static callback held by
						// PayCashierDeskActivity, then lets Utils.exitActivity close the payment
						// screens.
						PayCashierDeskActivity.mCallback.payResult(result);
						Utils.exitActivity();
					}
				}).
				create();
		alertDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBackFlag) {
				if (mFlag) {
					time.cancel();
				}
				finish();
			} else {
				exitPayDialog(CommonPaySendCodeAc.this,"是否取消支付？","cancel");
			}
		}
		// The back key is still passed to the superclass after the handling above.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps mCodeNo and the Next button state in step with each edit of the code field.
	 */
	class CodeEditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mCodeNo = s.toString();
			checkEdit();
		}
	}

	/**
	 * Drives the resend label: grey and unclickable while counting, clickable again when done.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the resend text from the string resource and its blue colour, and makes the
			// resend area tappable again.
			mCodeTv.setText(MResource.getIdByName(getApplicationContext(), "string", "get_send_code_again_tv"));
			mCodeTv.setTextColor(getResources().getColor(MResource.getIdByName(getApplicationContext(),  "color", "text_blue")));// 恢复原来点击的颜色
			mCodeLl.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds only; the resend area is made unclickable again
			// on every tick.
			mCodeTv.setText(millisUntilFinished / 1000 + "秒后重发");
			mCodeTv.setTextColor(0xff888888);// 倒计时期间的颜色
			mCodeLl.setClickable(false);
		}

	}
}
