/*
 * Drives the SMS verification step of adding a bank card. It shows the phone number, runs a
 * 60-second resend countdown, asks for a new code when the resend area is tapped, and submits a
 * six-digit code for checking. The launching intent's extras bundle is the shared state: the
 * send-code reply adds seqId and seqToken to it, and the check step adds msgCode before GetHeadMsg
 * turns it into a request. Each reply goes through UXUNMSGEncrypt's decrypt and is parsed as JSON,
 * with retcode "0000" meaning success. A passed check returns a BankCardEntity as the activity
 * result and closes the screen, while onPause cancels pending requests.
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
import com.mirolio.pay.entity.BankCardEntity;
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

public class CommonAddCardSendCodeAc extends Activity {
	
	private static final String TAG = CommonAddCardSendCodeAc.class.getSimpleName();
	private LinearLayout mBackLl, mCodeLl;
	private TextView mTitleTv, mHintPTv, mCodeTv;
	private EditText mCodeEt;
	private Button mNextBtn;
	/**
	 * mPhoneNo comes from the extras. mCodeNo holds the latest text of the code field, refreshed
	 * on each edit and on each submit.
	 */
	private String mPhoneNo, mCodeNo;
	private AsyncHttpClient client_boundSendCode, client_boundCheckCode;
	/**
	 * mNextFlag holds the outcome of the last checkData call. mFlag is set true whenever a
	 * countdown starts and guards each time.cancel() call.
	 */
	private boolean mNextFlag = true, mBackFlag = true, mFlag;
	/**
	 * Holds the launching intent's extras, reused and extended as the parameters of both requests.
	 */
	private Bundle mBundle;
	/**
	 * The current countdown, replaced by a new TimeCount on each resend.
	 */
	private TimeCount time;
	
	@Override
	protected void onPause() {
		// Cancels every request of both clients, passing true. Either client stays null until its
		// first request is made, hence the null checks.
		super.onPause();
		if (client_boundSendCode != null) {
			System.out.println("========================client_boundSendCode退出成功！");
			client_boundSendCode.cancelAllRequests(true);
		}
		if (client_boundCheckCode != null) {
			System.out.println("========================client_boundCheckCode退出成功！");
			client_boundCheckCode.cancelAllRequests(true);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this.getApplicationContext(), "layout", "pay_activity_common_addcard_sendcode"));
		Utils.addActivity(this);
		
		mBundle = new Bundle();
		mBundle = this.getIntent().getExtras();
		// The intent must carry extras. Bundle getExtras returns null when there are none, and
		// this line would then throw.
		mPhoneNo = mBundle.getString("mPhoneNo");
		
		mFlag = true;// 控制计时器的暂停于重新开始
		// 60*1000 = 60000 ms in total with a tick every 1000 ms, so the resend area stays locked
		// for about a minute.
		time = new TimeCount(60*1000, 1000);// 构造CountDownTimer对象
		// onCreate only starts the countdown. No code request is sent until the resend area is
		// tapped.
		time.start();
		
		setViews();
		setLinstener();
	}
	private void setViews() {
		mBackLl = (LinearLayout) findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_goback_lay"));
		mTitleTv = (TextView) findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_title_name_tx"));
		mTitleTv.setText("添加银行卡短信验证");
		mHintPTv = (TextView) findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "hint_phone_no_tv"));
		mCodeTv = (TextView) findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_pay_code"));
		mCodeLl = (LinearLayout) findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "get_send_code_ll"));
		mCodeEt = (EditText) findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_input_code_edt"));
		mNextBtn = (Button) findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_pay_ok"));
		
		mCodeEt.addTextChangedListener(new CodeEditChangedListener());
		
		// The hint embeds the phone number as formatted by Utils.getMobileString.
		mHintPTv.setText("请输入" + Utils.getMobileString(mPhoneNo) + "收到的短信验证码");
	}
	/**
	 * Keeps mCodeNo in step with the field and re-evaluates the next button after every edit.
	 */
	class CodeEditChangedListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			mCodeNo = s.toString();
			checkEdit();
		}
	}
	public void checkEdit() {
		// The button is selected and clickable only when the trimmed text is non-empty, so "   "
		// counts as empty.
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
				// With mBackFlag set, stops the countdown and closes the screen. Otherwise it asks
				// whether to cancel the payment through exitPayDialog.
				if (mBackFlag) {
					if (mFlag) {
						time.cancel();
					}
					finish();
				} else {
					exitPayDialog(CommonAddCardSendCodeAc.this, "是否取消支付？", "cancel");					
				}
			}
		});
		mCodeLl.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// Utils.isFastClick drops rapid repeat taps.
				if(Utils.isFastClick()){return;}
				mFlag = true;// 控制计时器的暂停于重新开始
				// The countdown restarts before the request goes out, so onTick locks mCodeLl
				// while the reply is pending.
				time = new TimeCount(60*1000, 1000);// 构造CountDownTimer对象
				time.start();
				DownLoadDialog.showMyProgressDialog(CommonAddCardSendCodeAc.this, "示例支付");
				// operate "" and reqWay "1" are written into mBundle and stay there, so the later
				// check request carries them too.
				mBundle.putString("operate", "");
				mBundle.putString("reqWay", "1");
				GetBoundSendCodeHttp(CommonAddCardSendCodeAc.this, mBundle);
			}
		});
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isFastClick()){return;}
				// checkData sets mNextFlag. Only a passing code stops the timer and is sent as
				// msgCode along with any seqId and seqToken stored earlier.
				checkData();
				if (mNextFlag) {
					if (mFlag) {
						time.cancel();
					}
					mCodeNo = mCodeEt.getText().toString().trim();
					mBundle.putString("msgCode", mCodeNo);
					GetCheckSendCodeHttp(CommonAddCardSendCodeAc.this, mBundle);
				}
			}
		});
	}
	protected void checkData() {
		mCodeNo = mCodeEt.getText().toString().trim();
		mNextFlag = true;
		// The two checks run independently, so an empty code shows both toasts because its length
		// 0 is not 6. "12345" fails only the length check and "123456" passes. Any six characters
		// pass, since digits are not checked.
		if (TextUtils.isEmpty(mCodeNo)) {
			Utils.ToastCenter(CommonAddCardSendCodeAc.this.getApplicationContext(), "短信验证码不能为空！");
			mNextFlag = false;
		}
		if (mCodeNo.length() != 6) {
			Utils.ToastCenter(CommonAddCardSendCodeAc.this.getApplicationContext(), "短信验证码格式不正确！");
			mNextFlag = false;
		}
	}
	/**
	 * Handles the send-code reply. On "0000" it copies seqId and seqToken into mBundle when
	 * present and non-null, so the check request carries them. Any other retcode shows retshow. A
	 * missing sendCodeRspMsg, msgrsp, retcode or retshow throws JSONException and ends in the
	 * parse-error toast.
	 */
	JsonHttpResponseHandler BoundSendCodeHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i(TAG + "--onfailure====解析绑卡获取短信验证码返回报文"+errorResponse,
					throwable.toString());
			// A failure with a JSON body shows the network dialog. The string-body variant below
			// only dismisses the progress dialog.
			Utils.pwdErrorDialog(CommonAddCardSendCodeAc.this, "连接超时\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.i("info", "onFailure");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			System.out.println("========onFinish");
			Log.i("info", "onFinish");
		}

		// 成功接收数据调用此方法
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			DownLoadDialog.dismissProgressDialog();
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG, "--绑卡获取短信验证码返回报文已接收");
			
			try {
				JSONObject json = new JSONObject(encryptStr);
				JSONObject responseMsg = json.getJSONObject("sendCodeRspMsg");
				String retcode = "";
				String retshow = "";
				JSONObject msgres = responseMsg.getJSONObject("msgrsp");
				retcode = msgres.getString("retcode");
				retshow = msgres.getString("retshow");
				if ("0000".equals(retcode)) {
					if (!msgres.isNull("seqId")){
						String seqId = msgres.getString("seqId");
						mBundle.putString("seqId", seqId);
					}
					if (!msgres.isNull("seqToken")){
						String seqToken = msgres.getString("seqToken");
						mBundle.putString("seqToken", seqToken);
					}
				}else{
					Utils.ToastCenter(CommonAddCardSendCodeAc.this.getApplicationContext(), retshow);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(CommonAddCardSendCodeAc.this.getApplicationContext(), "数据解析异常，请重新操作！");
			}
		}
	};
	/**
	 * Handles the check reply. On "0000" it builds a BankCardEntity from bankName and the
	 * memberAccRes fields, where absent or null values default to "" and seqid defaults to 0.
	 */
	JsonHttpResponseHandler BoundCheckCodeHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i(TAG + "--onfailure====解析绑卡校验短信验证码返回报文"+errorResponse,
					throwable.toString());
			Utils.pwdErrorDialog(CommonAddCardSendCodeAc.this, "连接超时\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.i("info", "onFailure");
		}

		@Override
		public void onFinish() {
			super.onFinish();
			System.out.println("========onFinish");
			Log.i("info", "onFinish");
		}

		// 成功接收数据调用此方法
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			DownLoadDialog.dismissProgressDialog();
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG, "--绑卡校验短信验证码返回报文已接收");
			try {
				JSONObject json = new JSONObject(encryptStr);
				JSONObject responseMsg = json.getJSONObject("checkCodeRspMsg");
				String retcode = "";
				String retshow = "";
				JSONObject msgres = responseMsg.getJSONObject("msgrsp");
				retcode = msgres.getString("retcode");
				retshow = msgres.getString("retshow");
				if ("0000".equals(retcode)) {
					Bundle b = new Bundle();
					if (!msgres.isNull("pointAvailable")){
						String pointAvailable = msgres.getString("pointAvailable");
						b.putString("pointAvailable", pointAvailable);
					}
					String bankName = "", accountno = "", acctype = "", cardtype = "", isquickpay = "", mobile = "", token = "", tokenBegin = "", tokenEnd = "";
					int seqid = 0;
					String cardName = "";//卡类型名称
					if (!msgres.isNull("bankName")){
						bankName = msgres.getString("bankName");
					}
					//账号信息
					JSONObject memberAccountRes = msgres.getJSONObject("memberAccRes");
					if (!memberAccountRes.isNull("accountno")){//卡号
						accountno = memberAccountRes.getString("accountno");
					}
					if (!memberAccountRes.isNull("acctype")){
						acctype = memberAccountRes.getString("acctype");
					}
					if (!memberAccountRes.isNull("cardtype")){//卡类型(0:借记卡、1:信用卡)
						cardtype = memberAccountRes.getString("cardtype");
					}
					if (!memberAccountRes.isNull("isquickpay")){//是否开通快捷支付
						isquickpay = memberAccountRes.getString("isquickpay");
					}
					if (!memberAccountRes.isNull("seqid")){//交易流水
						seqid = memberAccountRes.getInt("seqid");
					}
					if (!memberAccountRes.isNull("mobile")){//手机号
						mobile = memberAccountRes.getString("mobile");
					}
					if (!memberAccountRes.isNull("token")){//用户卡号对应的token号
						token = memberAccountRes.getString("token");
					}
					if (!memberAccountRes.isNull("tokenBegin")){//token开始时间
						tokenBegin = memberAccountRes.getString("tokenBegin");
					}
					if (!memberAccountRes.isNull("tokenEnd")){//token结束时间
						tokenEnd = memberAccountRes.getString("tokenEnd");
					}
					// "0" maps to 借记卡 and "1" to 信用卡. Any other value, including "" when cardtype
					// is absent, leaves cardName empty.
					if (cardtype.equals("0")){
						cardName = "借记卡";
					}else if (cardtype.equals("1")){
						cardName = "信用卡";
					}
					// Arguments are positional. Slots not filled from the reply get "" or 0.
					BankCardEntity bce = new BankCardEntity(bankName, acctype, "", "", isquickpay, cardtype, "", "", "", 0, seqid, accountno, "", "", mobile, "", "", "", cardName, "", "", token, tokenBegin, tokenEnd, "");
					b.putSerializable("mEntity", bce);
					Intent intent = new Intent();
					intent.putExtras(b);
					// The result code is Common.ACTIVITY_FOR_GETCODE_TO_ADDBANK, so the caller
					// must compare against that constant. The extras hold mEntity and, when sent,
					// pointAvailable.
					CommonAddCardSendCodeAc.this.setResult(Common.ACTIVITY_FOR_GETCODE_TO_ADDBANK, intent);
					CommonAddCardSendCodeAc.this.finish();
				}else{
					Utils.ToastCenter(CommonAddCardSendCodeAc.this.getApplicationContext(), retshow);
					// Calls the timer's finish handler directly so the resend label and a
					// clickable mCodeLl appear at once after a rejected code.
					time.onFinish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(CommonAddCardSendCodeAc.this.getApplicationContext(), "数据解析异常，请重新操作！");
			}
		}
	};
	/**
	 * 绑卡获取短信验证码
	 */
	private void GetBoundSendCodeHttp(Context cxt, Bundle params){
		// The body is built from params under the name sendCodeReqMsg. The client is kept in the
		// field so onPause can cancel it, and gets a 20000 ms timeout plus retry settings 1 and
		// 10000 ms before the post to Common.BOUNDSENDCODE. Exceptions are only printed.
		final String BoundSendCodeParam = GetHeadMsg.GetSendCodeCommBoundReqMsg(
				"sendCodeReqMsg", params, CommonAddCardSendCodeAc.this).toString();
		try {
			client_boundSendCode = AsyncHttpUtils.getHttpClient();
			client_boundSendCode.setTimeout(20 * 1000);
			client_boundSendCode.setMaxRetriesAndTimeout(1, 1000*10);
			AsyncHttpUtils.post(cxt, BoundSendCodeParam,
					BoundSendCodeHandler, Common.BOUNDSENDCODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 绑卡校验短信验证码
	 */
	private void GetCheckSendCodeHttp(Context cxt, Bundle params){
		// Same pattern as the send-code request, built under checkCodeReqMsg and posted to
		// Common.BOUNDCHECKCODE, with replies going to BoundCheckCodeHandler.
		final String BoundCheckCodeParam = GetHeadMsg.GetCheckCodeCommBoundReqMsg(
				"checkCodeReqMsg", params, CommonAddCardSendCodeAc.this).toString();
		try {
			client_boundCheckCode = AsyncHttpUtils.getHttpClient();
			client_boundCheckCode.setTimeout(20 * 1000);
			client_boundCheckCode.setMaxRetriesAndTimeout(1, 1000*10);
			AsyncHttpUtils.post(cxt, BoundCheckCodeParam,
					BoundCheckCodeHandler, Common.BOUNDCHECKCODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Drives the resend label. Each tick shows the seconds left in grey and locks mCodeLl, and the
	 * finish handler restores the resend text in text_blue and unlocks it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mCodeTv.setText(MResource.getIdByName(CommonAddCardSendCodeAc.this.getApplicationContext(), "string", "get_send_code_again_tv"));
			mCodeTv.setTextColor(getResources().getColor(MResource.getIdByName(CommonAddCardSendCodeAc.this.getApplicationContext(), "color", "text_blue")));
			mCodeLl.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the remainder, so 59400 ms left gives 59 and shows "59秒后重发".
			mCodeTv.setText(millisUntilFinished / 1000 + "秒后重发");
			mCodeTv.setTextColor(Color.GRAY);
			mCodeLl.setClickable(false);
		}
	}
	private void exitPayDialog(Activity activity, String msg, final String result) {
		// "否" is the positive button with a null listener, so it only closes the dialog. "是" stops
		// the timer, passes result to PayCashierDeskActivity.mCallback.payResult, then calls
		// Utils.exitActivity.
		Dialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage(msg)
				.setPositiveButton("否", null)
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (mFlag) {
							time.cancel();
						}
						dialog.dismiss();
						PayCashierDeskActivity.mCallback.payResult(result);
						Utils.exitActivity();
					}
				}).create();
		alertDialog.show();
	}
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key repeats the back-area logic, and the event still reaches super.onKeyDown
	    // afterwards. Other keys go straight to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if (mBackFlag) {
	    		if (mFlag) {
	    			time.cancel();
				}
	    		finish();
			}else{
				exitPayDialog(CommonAddCardSendCodeAc.this, "是否取消支付？", "cancel");
			}
	    }
	    return super.onKeyDown(keyCode, event);
	  }
}
