/*
 * Runs the SMS verification step of resetting a payment password. It shows the phone number from
 * the launching intent, formatted by Utils.getMobileString, runs a 60-second resend countdown, can
 * request a new code, and submits the typed six-digit code for checking. One Bundle, taken from
 * the intent extras, holds the shared state: the send-code reply adds seqId and seqToken,
 * submission adds msgCode, and a "0000" check reply forwards the whole bundle to ResetPwdActivity.
 * Each reply is decrypted by UXUNMSGEncrypt before JSON parsing, and onPause cancels requests on
 * both clients.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.mirolio.pay.http.AsyncHttpClient;
import com.mirolio.pay.http.AsyncHttpUtils;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.http.JsonHttpResponseHandler;
import com.mirolio.pay.util.DownLoadDialog;
import com.mirolio.pay.util.MResource;
import com.mirolio.pay.util.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdChecSendCodeAc extends Activity {
	
	private static final String TAG = FindPwdChecSendCodeAc.class.getSimpleName();
	private LinearLayout mBackLl; // 返回
	private TextView mTitleTv;//标题
	/**
	 * When true, back leaves the screen directly; when false, back instead asks whether to report
	 * a cancelled payment.
	 */
	private boolean mBackFlag=true;
	private TextView mHintPTv; //信息手机号显示	
	private TextView mCodeTv; //获取验证码倒计时显示
	private LinearLayout mCodeLl; //获取验证码
	private EditText mCodeEt; //信息输入框
	private Button mNextBtn; //提交
	/**
	 * mPhoneNo comes from the "mPhoneNo" extra. mCodeNo holds the latest typed code; the text
	 * watcher refreshes it, and it is trimmed again before validation and submission.
	 */
	private String mPhoneNo,mCodeNo;
	/**
	 * Holds the launching intent's extras and serves as the parameter set for both requests and as
	 * the extras passed to ResetPwdActivity, so keys written here carry forward.
	 */
	private Bundle mBundle;
	private TimeCount time;
	/**
	 * mFlag gates cancelling the timer and is set true whenever a timer starts; mNextFlag holds
	 * the result of the last checkData call and decides whether submission goes ahead.
	 */
	private boolean mFlag,mNextFlag=true;

	/**
	 * Assigned only when the matching request is sent, so each stays null until then, which is why
	 * onPause checks both.
	 */
	private AsyncHttpClient client_boundSendCode;
	private AsyncHttpClient client_boundCheckCode;

	@Override
	protected void onPause() {
		super.onPause();
		if(client_boundSendCode!=null){
			System.out.println("========================client_boundSendCode退出成功！");
			client_boundSendCode.cancelAllRequests(true);
		}
		if(client_boundCheckCode!=null){
			System.out.println("========================client_boundCheckCode退出成功！");
			client_boundCheckCode.cancelAllRequests(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "find_pwd_check_bankcard_sendcode"));
		Utils.addActivity(this);
		mBundle = new Bundle();//找回密码得到的值
		mBundle = getIntent().getExtras();
		mPhoneNo = mBundle.getString("mPhoneNo");
		mFlag=true;
		// Started at once, so the resend link is locked from the moment the screen opens, with one
		// label update per 1000 ms tick.
		time = new TimeCount(60000,1000);// 构造CountDownTimer对象
		time.start();
		setViews();
		setLinstener();
	}

	private void setViews() {
		mBackLl = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_goback_lay"));
		mTitleTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_title_name_tx"));
		mTitleTv.setText("重置密码短信验证");
		mHintPTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "hint_phone_no_tv"));
		mCodeTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_code"));
		mCodeLl = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "get_send_code_ll"));
		mCodeEt = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_input_code_edt"));
		mNextBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_ok"));
		mCodeEt.addTextChangedListener(new CodeEditChangedListener());
		// Relies on mPhoneNo being read before setViews runs, which onCreate does.
		mHintPTv.setText("请输入"+Utils.getMobileString(mPhoneNo)+"收到的短信验证码");
	}
	
	/**
	 * Called after every edit. Trimmed input decides the state, so "  " leaves submit unselected
	 * and unclickable while " 1" enables it.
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
				// Cancelling first stops the countdown callbacks from updating views of a finished
				// screen.
				if(mBackFlag){
					if(mFlag){
						time.cancel();// 取消CountDownTimer对象
					}
					finish();}
				else{
					exitPayDialog(FindPwdChecSendCodeAc.this,"是否取消支付？","cancel");
				}
			}
		});
		
		//获取验证码
		mCodeLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fast click is ignored. Otherwise a new timer relocks the link for another 60
				// seconds, the progress dialog opens and the send request goes out with the shared
				// bundle.
				if (Utils.isFastClick()) {} 
				else {
					mFlag=true;
					time = new TimeCount(60000,1000);// 构造CountDownTimer对象
					time.start();
					DownLoadDialog.showMyProgressDialog(FindPwdChecSendCodeAc.this,"示例支付");
					mBundle.putString("operate", "");
					mBundle.putString("reqWay", "1");//发送验证码给重置密码类型
					GetBoundSendCodeHttp(FindPwdChecSendCodeAc.this, mBundle);
				}
			}
		});
		
		//提交 校验验证码
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastClick()) {} 
				else {
					// checkData sets mNextFlag, which is read on the next line.
					checkData();
					if(mNextFlag){
						if(mFlag){
							time.cancel();// 取消CountDownTimer对象
							// Calling onFinish by hand after cancel restores the send-again label
							// and colour and re-enables the link at once, so a new code can be
							// requested if the check fails.
							time.onFinish();
						}
						// Stored as "msgCode" in the shared bundle, which both the check request
						// and ResetPwdActivity receive.
						mCodeNo = mCodeEt.getText().toString().trim();
						mBundle.putString("msgCode", mCodeNo);
						DownLoadDialog.showMyProgressDialog(FindPwdChecSendCodeAc.this,"示例支付");
						GetCheckSendCodeHttp(FindPwdChecSendCodeAc.this,mBundle);
					}
				}
			}
		});
	}

	protected void checkData() {
		mCodeNo = mCodeEt.getText().toString().trim();
		mNextFlag = true;
		// An empty entry has length 0, so it fails both tests and both toasts appear; "12345"
		// fails only the length test, and "123456" passes. Content is not checked for digits.
		if(TextUtils.isEmpty(mCodeNo)) {
			Utils.ToastCenter(getApplicationContext(), "短信验证码不能为空！");
			mNextFlag = false;
		}
		if(mCodeNo.length()!=6) {
			Utils.ToastCenter(getApplicationContext(), "短信验证码格式不正确！");
			mNextFlag = false;
		}
	}
	
	
	JsonHttpResponseHandler BoundSendCodeHandler = new JsonHttpResponseHandler(){

		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int stateCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Both failure variants show the same network dialog and close the progress dialog,
			// whatever the status code.
			super.onFailure(stateCode, headers, throwable, errorResponse);
			Log.i(TAG+"--onfailure====解析重置支付密码获取短信验证码返回报文"+errorResponse, throwable.toString());
			Utils.pwdErrorDialog(FindPwdChecSendCodeAc.this,"连接超时\n"+"请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int stateCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(stateCode, headers, responseString, throwable);
			Log.i("info", "onFailure");
			Utils.pwdErrorDialog(FindPwdChecSendCodeAc.this,"连接超时\n"+"请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			System.out.println("========onFinish");
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int stateCode, Header[] headers, JSONObject response) {
			super.onSuccess(stateCode, headers, response);
			DownLoadDialog.dismissProgressDialog();
			// The whole reply is decrypted to JSON text first; if any of sendCodeRspMsg, msgrsp,
			// retcode or retshow is missing, a JSONException reaches the catch below and a
			// parse-error toast appears.
			String respReuslt=UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG,"--重置支付密码获取短信验证码返回报文已接收");
			try {
				JSONObject jb = new JSONObject(respReuslt);
				JSONObject signbody = jb.getJSONObject("sendCodeRspMsg");		
				JSONObject body = signbody.getJSONObject("msgrsp");
				String retcode = body.getString("retcode");
				String retshow = body.getString("retshow");

				// Only "0000" updates seqId and seqToken, each only when present and not JSON
				// null, so an earlier value survives a reply that omits it; any other code shows
				// the server's retshow text.
				if("0000".equals(retcode)){
					if(!body.isNull("seqId")) {
						String seqId = body.getString("seqId");
						mBundle.putString("seqId", seqId);
					}
					if(!body.isNull("seqToken")) {
						String seqToken = body.getString("seqToken");//流水号
						mBundle.putString("seqToken", seqToken);
					}
				}else{
					Utils.ToastCenter(getApplicationContext(), retshow);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(), "数据解析异常，请重新操作！");
			}
		}		
	};
	
	private void GetBoundSendCodeHttp(Context mContext,Bundle bundle) {
		// The request body is built from the bundle outside the try, so only failures while
		// configuring the client or posting are caught and logged. The client gets a 20000 ms
		// timeout and one retry with a 10000 ms setting before the post.
		String sendBoundCode = GetHeadMsg.GetSendCodeForgetPwdReqMsg("sendCodeReqMsg",bundle,this).toString();
		try {
			client_boundSendCode=AsyncHttpUtils.getHttpClient();
			client_boundSendCode.setTimeout(20000);
			client_boundSendCode.setMaxRetriesAndTimeout(1,10000);
			AsyncHttpUtils.post(mContext, sendBoundCode, BoundSendCodeHandler, Common.BOUNDSENDCODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	JsonHttpResponseHandler BoundCheckCodeHandler = new JsonHttpResponseHandler(){

		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int stateCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(stateCode, headers, throwable, errorResponse);
			// Failure handling matches the send-code handler.
			Log.i(TAG+"--onfailure====解析重置支付密码校验短信验证码返回报文"+errorResponse, throwable.toString());
			Utils.pwdErrorDialog(FindPwdChecSendCodeAc.this,"连接超时\n"+"请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int stateCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(stateCode, headers, responseString, throwable);
			Log.i("info", "onFailure");
			Utils.pwdErrorDialog(FindPwdChecSendCodeAc.this,"连接超时\n"+"请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			System.out.println("========onFinish");
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int stateCode, Header[] headers, JSONObject response) {
			super.onSuccess(stateCode, headers, response);
			DownLoadDialog.dismissProgressDialog();
			String respReuslt=UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG,"--重置支付密码校验短信验证码返回报文："+respReuslt);
			try {
				
				JSONObject jb = new JSONObject(respReuslt);
				JSONObject signbody = jb.getJSONObject("checkCodeRspMsg");		
				JSONObject body = signbody.getJSONObject("msgrsp");
				String retcode = body.getString("retcode");
				String retshow = body.getString("retshow");
				// On "0000" the next screen opens with the bundle carrying seqId, seqToken and
				// msgCode; this screen is not finished here. Other codes show retshow.
				if("0000".equals(retcode)){
					Intent intent = new Intent(FindPwdChecSendCodeAc.this,ResetPwdActivity.class);
					intent.putExtras(mBundle);
					startActivity(intent);
				}else{
					Utils.ToastCenter(getApplicationContext(), retshow);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(), "数据解析异常，请重新操作！");
			}
		}		
	};
	
	private void GetCheckSendCodeHttp(Context mContext,Bundle bundle) {
		// Same pattern as the send request, but with a different message builder, root key
		// "checkCodeReqMsg" and endpoint.
		String sendBoundCode = GetHeadMsg.GetCheckCodeForgetPwdReqMsg("checkCodeReqMsg", bundle, this).toString();
		try {
			client_boundCheckCode=AsyncHttpUtils.getHttpClient();
			client_boundCheckCode.setTimeout(20000);
			client_boundCheckCode.setMaxRetriesAndTimeout(1,10000);
			AsyncHttpUtils.post(mContext, sendBoundCode, BoundCheckCodeHandler, Common.BOUNDCHECKCODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//编辑框有字在进行操作
	class CodeEditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Stores the raw, untrimmed text; checkEdit does its own trimming.
			mCodeNo = s.toString();
			checkEdit();
		}
	}
	//定义计时器
	class TimeCount extends CountDownTimer { 
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the label switches to the get_send_code_again_tv string in
			// the text_blue colour, and the link accepts taps again.
			mCodeTv.setText(MResource.getIdByName(getApplicationContext(), "string", "get_send_code_again_tv"));
			mCodeTv.setTextColor(getResources().getColor(MResource.getIdByName(getApplicationContext(), "color", "text_blue")));
			mCodeLl.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division gives whole seconds, so 42500 ms left shows "42秒后重发"; each tick
			// also relocks the link.
			mCodeTv.setText(millisUntilFinished/1000+"秒后重发");
			mCodeTv.setTextColor(Color.GRAY);
			mCodeLl.setClickable(false);
		}
	}
	
	/**
	 * 弹出框('取消支付是否选择')
	 */
	private void exitPayDialog(Activity context, String title,final String result) {
		// "否" has no listener and only closes the dialog. "是" cancels the timer, reports the
		// result through the static PayCashierDeskActivity.mCallback, which must already be set,
		// and then calls Utils.exitActivity.
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(title).setPositiveButton("否", null)
		.setNegativeButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				if(mFlag){
					time.cancel();// 取消CountDownTimer对象
				}
				dialog.dismiss();
				PayCashierDeskActivity.mCallback.payResult(result);
				Utils.exitActivity();
			}
		}).create();
		alertDialog.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back the same way as the back link; super.onKeyDown still runs afterwards for
		// every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mBackFlag){
				if(mFlag){
					time.cancel();// 取消CountDownTimer对象
				}
				finish();}
			else{
				exitPayDialog(FindPwdChecSendCodeAc.this,"是否取消支付？","cancel");}
		}
		return super.onKeyDown(keyCode, event);
	}
}
