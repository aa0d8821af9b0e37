/*
 * Collects a bank card number, name, ID number and phone number for a UnionPay card, checks them,
 * and sends them to the open-card-back service. Each text watcher re-runs checkEdit, so the next
 * button is clickable only while all four fields are non-empty. A click runs checkData, then
 * encodes and encrypts the fields into mBundle, shows a progress dialog and posts the request.
 * UTOHandle decrypts the reply and, on retcode 0000 with a token, forwards mBundle to
 * AddBankSendCodeAc. mBundle is shared by the click handler and both response handlers, and
 * onPause cancels any pending requests.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.AESEDncryption;
import com.mirolio.pay.dncryp.BASE64Encoder;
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

/**
 * 添加银行添加银联支付银行卡
 * */
public class AddUnionpayBankCardAc extends Activity{
	
	
	private EditText mBankEt,mNameEt,mIdEt,mPhoneEt;
	private TextView mTitleTv,accordTv;
	private LinearLayout mBackLl;
	private Button mNextBtn;
	private boolean mBankFlag=false;
	private boolean mNextFlag=true;// 输入校验是否通过
	/**
	 * Holds the launching intent's extras; the click handler and response handlers add keys, and
	 * the whole bundle becomes the extras of AddBankSendCodeAc.
	 */
	private Bundle mBundle;
	/**
	 * The watchers overwrite these with raw text on every keystroke, and checkData overwrites them
	 * with cleaned text; only checkData's values are validated.
	 */
	private String mBankNo,mNameStr,mIdNo,mPhoneNo;	
	/**
	 * Stays null until GetUnionTokenConsumeSMS runs, which is why onPause checks it before
	 * cancelling.
	 */
	private AsyncHttpClient client_unionTokenConsumeSMS = null;	
	private CheckBox accordCb;
	private boolean mBackFlag = true;//控制是否能退出
	/**
	 * Stays null until GetUnionTokenOpenCardBack runs; onPause cancels its requests so no reply is
	 * handled after the screen is paused.
	 */
	private AsyncHttpClient client_unionTokenOpenCardBack;
	
	/**
	 * Cancels every request on each client that has been created; clients never created are
	 * skipped by the null checks.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (client_unionTokenOpenCardBack != null) {
			System.out.println("========================client_unionTokenOpenCardBack退出成功！");
			client_unionTokenOpenCardBack.cancelAllRequests(true);
		}
		if (client_unionTokenConsumeSMS != null) {
			System.out.println("========================client_unionTokenConsumeSMS退出成功！");
			client_unionTokenConsumeSMS.cancelAllRequests(true);
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view id are looked up by name at runtime through MResource instead
		// of generated R constants.
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "add_unionpay_bank_card_ac"));
		Utils.addActivity(this);
		mBundle=new Bundle();
		// From here mBundle refers to the extras the launching intent carried, and later steps add
		// their keys to that same bundle.
		mBundle=getIntent().getExtras();
		setViews();
		setLinstener();
	}
	
	private void setViews(){
		mBackLl=(LinearLayout) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_goback_lay"));
		mBankEt=(EditText) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_bankno_edt"));
		mNameEt=(EditText) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_name_edt"));
		mIdEt=(EditText) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_idcard_edt"));
		mPhoneEt=(EditText) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_phone_edt"));
		mNextBtn=(Button) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_activity_bank_pay_name_btn"));
		mTitleTv=(TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_title_name_tx"));
		mTitleTv.setText("银联支付");	
		accordCb=(CheckBox) findViewById(MResource
				.getIdByName(getApplicationContext(),
						"id", "pay_set_pay_pwd_checkBox_cb"));
		accordTv=(TextView) findViewById(MResource
				.getIdByName(getApplicationContext(),
						"id", "pay_set_pay_pwd_poster_text2"));
		// Spaces can appear in the card field, so every reader of mBankEt strips them with
		// replace(" ", "") before checking or sending.
		Utils.bankCardNumAddSpace(mBankEt);
		// Runs once before the watchers are attached, so the next button starts unclickable when
		// the fields are empty.
		checkEdit();
		mBankEt.addTextChangedListener(new BankEditChangedListener());
		mNameEt.addTextChangedListener(new NameEditChangedListener());
		mIdEt.addTextChangedListener(new IdEditChangedListener());
		mPhoneEt.addTextChangedListener(new PhoneEditChangedListener());
	}
	
	private void setLinstener(){
		mBackLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When mBackFlag is true the screen simply closes; otherwise the user is asked to
				// confirm cancelling the payment.
				if(mBackFlag)
				{
					finish(); 
				}
				else
				{
				Utils.exitPayDialog(AddUnionpayBankCardAc.this,
					"是否取消支付？","cancel");
				}
			}
		});
		
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks for which Utils.isFastClick() returns true are dropped, so a quick second
				// tap does not start a second request.
				if(Utils.isFastClick()){
				}else{
					// checkData sets mNextFlag to false and shows a toast for the first rule that
					// fails.
					checkData();	
					if(mNextFlag){
						// The trimmed phone number is also kept in plain form under "mPhone", next
						// to the encrypted "phone" entry.
						mBundle.putString("mPhone", mPhoneEt.getText().toString().trim());
						try {
							BASE64Encoder base64=new BASE64Encoder();
							AESEDncryption mAESEDncryption = new AESEDncryption(
									Common.iv, Common.SecretKey);
							// Each value is turned into bytes with the platform default charset,
							// Base64-encoded, then passed to encrypt with Common.iv and
							// Common.SecretKey; the card number has all spaces removed, the other
							// fields are only trimmed.
							mBundle.putString("bankno", mAESEDncryption.encrypt(base64
									.encode(mBankEt.getText().toString().replace(" ", "")
											.getBytes())));
							mBundle.putString("name", mAESEDncryption.encrypt(base64.encode(
									mNameEt.getText().toString().trim().getBytes())));
							mBundle.putString("idCard", mAESEDncryption.encrypt(base64.encode(
									mIdEt.getText().toString().trim().getBytes())));
							mBundle.putString("phone", mAESEDncryption.encrypt(base64.encode(
									mPhoneEt.getText().toString().trim().getBytes())));							
							mBundle.putString("flag","0000");
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("TAG", "给数据加密时产生错误!");
						}
						// Both failure callbacks of UTOHandle and its success callback dismiss
						// this dialog.
						DownLoadDialog.showMyProgressDialog(
								AddUnionpayBankCardAc.this, "示例钱包");
						GetUnionTokenOpenCardBack(getApplicationContext(), mBundle);
					}
				}
			}
		});
		
		// Opens the agreement text; checkData refuses to continue until accordCb is checked.
		accordTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(AddUnionpayBankCardAc.this, AgreementActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 银联无跳转后台开通绑定接口
	 * 开通成功后进入下一步输入手机验证码,失败时提示返回的错误信息
	 **/
	protected void GetUnionTokenOpenCardBack(Context applicationContext,Bundle mBundle) {
		// The request body is built from the given bundle by GetHeadMsg under the
		// "openCardBackReqMsg" name and posted to Common.UNIONTOKENOPENCARDBACK, with UTOHandle
		// handling the reply.
		String requestStr=GetHeadMsg.GetUnionTokenOpenCardBackReqMsg("openCardBackReqMsg", mBundle, this).toString();
		 try {
			client_unionTokenOpenCardBack = AsyncHttpUtils.getHttpClient();
			// Both timeout values are in milliseconds: 20 * 1000 is 20 s, and 10 * 1000 is 10 s,
			// paired with one retry.
			client_unionTokenOpenCardBack.setTimeout(20 * 1000);
			client_unionTokenOpenCardBack.setMaxRetriesAndTimeout(1, 10 * 1000);
			AsyncHttpUtils.post(getApplicationContext(), requestStr, UTOHandle, Common.UNIONTOKENOPENCARDBACK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	JsonHttpResponseHandler UTOHandle=new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// A failed connection shows the payment-error dialog and closes the progress dialog
			// opened by the click handler.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("onfailure====解析银联无跳转后台开通接口返回报文" + errorResponse,
					throwable.toString());
			Utils.cacelPayDialog(AddUnionpayBankCardAc.this, "连接超时,支付产生异常。请查看订单详情!");			
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.cacelPayDialog(AddUnionpayBankCardAc.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// The reply is decrypted into JSON text by UXUNMSGEncrypt, and only its length is
			// logged.
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			// 报文含token等敏感数据,只记录长度
			Log.i("银联无跳转后台开通接口返回报文:encryptStr", String.valueOf(encryptStr.length()));
			try {
				// The dialog is closed before parsing, so a JSONException below still leaves it
				// dismissed.
				DownLoadDialog.dismissProgressDialog();
				JSONObject arg=new JSONObject(encryptStr);
				// The expected shape is
				// {"openCardBackRspMsg":{"msgrsp":{"retcode","retshow","token"}}}; a missing
				// object or string throws JSONException, which shows the parse-error toast.
				JSONObject mOpenMsg=arg.getJSONObject("openCardBackRspMsg");
				JSONObject mMsgrsp=mOpenMsg.getJSONObject("msgrsp");
				String retcode = mMsgrsp.getString("retcode");
				String retshow = mMsgrsp.getString("retshow");
				// Only retcode "0000" counts as success; any other code shows the server's retshow
				// text as a toast.
				if ("0000".equals(retcode)) {
					if (!mMsgrsp.isNull("token")) {
						String token=mMsgrsp.getString("token");
						// The token goes into the shared mBundle, so AddBankSendCodeAc receives it
						// together with the encrypted fields and the original extras.
						mBundle.putString("token", token);						
						Intent intent=new Intent(AddUnionpayBankCardAc.this, AddBankSendCodeAc.class);
						intent.putExtras(mBundle);
						startActivity(intent);
					}else{
						Utils.ToastCenter(getApplicationContext(),
								"数据解析异常，请重新操作！");
					}
				}else{
					Utils.ToastCenter(getApplicationContext(), retshow);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(),
						"数据解析异常，请重新操作！");
			}
		}
	};
	
	/**
	 * 银联无跳转后台发送交易的手机验证码
	 * */
	protected void GetUnionTokenConsumeSMS(Context applicationContext,Bundle mBundle) {
		// This uses the same bundle and the same "openCardBackReqMsg" name, but a different
		// builder and the Common.UNIONTOKENCONSUMESMS endpoint, with UTCHandle handling the reply.
		String requestStr=GetHeadMsg.GetUnionTokenConsumeSMSReqMsg("openCardBackReqMsg", mBundle, this).toString();
		 try {
			client_unionTokenConsumeSMS = AsyncHttpUtils.getHttpClient();
			client_unionTokenConsumeSMS.setTimeout(20 * 1000);
			client_unionTokenConsumeSMS.setMaxRetriesAndTimeout(1, 10 * 1000);
			AsyncHttpUtils.post(getApplicationContext(), requestStr, UTCHandle, Common.UNIONTOKENCONSUMESMS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	JsonHttpResponseHandler UTCHandle=new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("onfailure====解析银联无跳转发短信接口返回报文" + errorResponse,
					throwable.toString());
			Utils.cacelPayDialog(AddUnionpayBankCardAc.this, "连接超时,支付产生异常。请查看订单详情!");			
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			// 报文含token等敏感数据,只记录长度
			Log.i("银联无跳转发短信接口返回报文:encryptStr", String.valueOf(encryptStr.length()));
			try {
				DownLoadDialog.dismissProgressDialog();
				JSONObject arg=new JSONObject(encryptStr);
				// The reply has the same envelope as the open-card reply: openCardBackRspMsg, then
				// msgrsp, then retcode and retshow.
				JSONObject mOpenMsg=arg.getJSONObject("openCardBackRspMsg");
				JSONObject mMsgrsp=mOpenMsg.getJSONObject("msgrsp");
				String retcode = mMsgrsp.getString("retcode");
				String retshow = mMsgrsp.getString("retshow");
				if ("0000".equals(retcode)) {
					
					// Each of token, orderId and txnAmt is copied only if present and non-null;
					// navigation happens either way, so a missing value is simply absent from the
					// next screen's extras.
					if (!mMsgrsp.isNull("token")) {
						String token=mMsgrsp.getString("token");				
						mBundle.putString("token", token);
					}
					
					if (!mMsgrsp.isNull("orderId")) {						
						String orderId=mMsgrsp.getString("orderId");						
						mBundle.putString("orderId", orderId);
					}
					
					if (!mMsgrsp.isNull("txnAmt")) {
						String txnAmt=mMsgrsp.getString("txnAmt");					
						mBundle.putString("txnAmt", txnAmt);
					}
					
					Intent intent=new Intent(AddUnionpayBankCardAc.this, AddBankSendCodeAc.class);
					intent.putExtras(mBundle);
					startActivity(intent);
					
				}else{
					Utils.ToastCenter(getApplicationContext(), retshow);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(),
						"数据解析异常，请重新操作！");
			}
		}		
	};
	
	/**
	 * The rules are checked in order and only the first failure is reported. For example, "6222
	 * 0000 1111 222" becomes 15 digits and fails the 16-digit minimum. The ID must be exactly 15
	 * or 18 characters, so 17 is rejected. The phone must be exactly 11 characters. Only lengths
	 * are checked, not which characters are used.
	 */
	protected void checkData() {
		boolean acCb= accordCb.isChecked();
		mBankNo = mBankEt.getText().toString().replace(" ", "");// 防止卡号空格自动加的
		mNameStr = mNameEt.getText().toString().trim();// 去掉用户填写过程中首尾手动的空格。
		mIdNo = mIdEt.getText().toString().trim();
		mPhoneNo = mPhoneEt.getText().toString().trim();
		mNextFlag = true;// 每次点下一步初始化为true 然后作验证用
		if (TextUtils.isEmpty(mBankNo)) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "银行卡号不能为空！");
		} else if (mBankNo.length() < 16) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "请输入正确格式的卡号！");
		} else if (TextUtils.isEmpty(mNameStr)) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "姓名不能为空！");
		} else if (TextUtils.isEmpty(mIdNo)) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "身份证号不能为空！");
		} else if (mIdNo.length() != 18 && mIdNo.length() != 15) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "身份证号格式不正确！");
		} else if (TextUtils.isEmpty(mPhoneNo)) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "手机号不能为空！");
		} else if (mPhoneNo.length() != 11) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "手机号格式不正确！");
		}else if(!acCb){
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "请先选中同意协议！");
		}

	}

	/**
	 * Only emptiness is tested here, leaving length rules to checkData. The name is trimmed while
	 * the other fields have all spaces removed, so a name of "   " counts as empty. The selected
	 * state changes the button's look, and the clickable state controls whether clicks are
	 * accepted.
	 */
	private void checkEdit() {
		if (TextUtils.isEmpty(mBankEt.getText().toString().replace(" ", "")) 
				|| TextUtils.isEmpty(mNameEt.getText().toString().trim())
				|| TextUtils.isEmpty(mIdEt.getText().toString().replace(" ", "")) 
				|| TextUtils.isEmpty(mPhoneEt.getText().toString().replace(" ", ""))
				) {
			mNextBtn.setSelected(false);;
			mNextBtn.setClickable(false);
		} else {
			mNextBtn.setSelected(true);
			mNextBtn.setClickable(true);
		}
	}
	

	/**
	 * Like the other three watchers, only afterTextChanged does work: it stores the raw text,
	 * spaces included, and re-runs checkEdit after each edit.
	 */
	class BankEditChangedListener implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			mBankNo = s.toString();
			checkEdit();
		}
	}

	class NameEditChangedListener implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			mNameStr = s.toString();
			checkEdit();
		}
	}

	class IdEditChangedListener implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			mIdNo = s.toString();
			checkEdit();
		}
	}

	class PhoneEditChangedListener implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			mPhoneNo = s.toString();
			checkEdit();
		}
	}
	
	/**
	 * The hardware back key follows the same rule as the on-screen back button; super.onKeyDown
	 * still runs and its result is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mBackFlag)
			{
				finish(); 
			}
			else
			{
			Utils.exitPayDialog(AddUnionpayBankCardAc.this,
				"是否取消支付？","cancel");
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
