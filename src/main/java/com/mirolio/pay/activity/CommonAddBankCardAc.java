/*
 * Collects a bank card number, cardholder name, ID number and phone number, validates them, and
 * runs two server requests before moving to the SMS-code screen. Tapping next runs checkData,
 * writes plain and encrypted copies of the inputs into mBundle, and posts a card-info request.
 * CardInfoHandler stores the returned cardType, and differentCardType then either shows a toast or
 * posts the send-code request. SendCodeHandler adds seqId and seqToken to mBundle and opens
 * CommonAddCardSendCodeAc with it. mBundle is the shared state that gathers every value along this
 * path, and onActivityResult passes the next screen's result back up the chain.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 添加银行卡：充值-添加银行卡
 */
public class CommonAddBankCardAc extends Activity{
	/**
	 * Starts as the launching intent's extras and gathers every value added later. Keys written
	 * here are read by the GetHeadMsg request builders and travel as extras to
	 * CommonAddCardSendCodeAc.
	 */
	private Bundle mBundle;
	private static final String TAG = CommonAddBankCardAc.class.getSimpleName();
	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private EditText mBankEt, mNameEt, mIdEt, mPhoneEt;
	private Button mNextBtn; //下一步
	/**
	 * The text watchers overwrite mBankNo, mNameStr, mIdNo and mPhoneNo with raw text on every
	 * edit. checkData reassigns them with spaces stripped or trimmed, so only values read after
	 * checkData are normalized.
	 */
	private String mBankStr, mNameStr, mIdNo, mPhoneNo, mBankNo, mTimeStr;
	/**
	 * checkData resets this to true before testing, so the initial value never decides a
	 * submission; the next button reads it right after calling checkData.
	 */
	private boolean mNextFlag = true;
	private CheckBox accordCb; //协议按钮
	private TextView accordTv; //同意协议的点击
	private String timeExpire;// 有效期
	/**
	 * Both clients are kept in fields only so onPause can cancel their pending requests.
	 */
	private AsyncHttpClient client_cardInfo;
	private AsyncHttpClient client_boundSendCode = null;
	/**
	 * Leaving the screen cancels any request still pending on either client and dismisses the
	 * progress dialog, so no dialog is left showing while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(client_cardInfo != null){
			System.out.println("========================client_cardInfo退出成功！");
			client_cardInfo.cancelAllRequests(true);
		}
		if(client_boundSendCode != null){
			System.out.println("========================client_boundSendCode退出成功！");
			client_boundSendCode.cancelAllRequests(true);
		}
		DownLoadDialog.dismissProgressDialog();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view id are looked up by name string through MResource, so these
		// strings must match the resource names exactly; a mismatch shows up only at run time.
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "add_the_bank_card_comm_pay_ac"));
		Utils.addActivity(this);
		mBundle = new Bundle();
		mBundle = getIntent().getExtras();
		initViews();
		initLinstener();
	}
	// 对控件初始化
	private void initViews() {
		mBackLl = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_goback_lay"));
		mBankEt = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_bankno_edt"));
		mNameEt = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_name_edt"));
		mIdEt = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_idcard_edt"));
		mPhoneEt = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_phone_edt"));

		mNextBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_activity_bank_pay_name_btn"));
		mTitleTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_title_name_tx"));
		mTitleTv.setText("添加银行卡");

		accordCb = (CheckBox) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_set_pay_pwd_checkBox_cb"));
		accordTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_set_pay_pwd_poster_text2"));
		
		// Reads the value once, when views are set up, and stores it under timeExpire. Every later
		// request built from mBundle on this screen carries that same value.
		timeExpire = Utils.GetNowDateTime();
		mBundle.putString("timeExpire", timeExpire);
		
		// Every later read of mBankEt removes spaces before the digits are counted or sent.
		Utils.bankCardNumAddSpace(mBankEt);
		mBankEt.addTextChangedListener(new BankEditChangedListener());
		mNameEt.addTextChangedListener(new NameEditChangedListener());
		mIdEt.addTextChangedListener(new IdEditChangedListener());
		mPhoneEt.addTextChangedListener(new PhoneEditChangedListener());
	}
	
	// 初始化控件的监听
	private void initLinstener() {
		// Going back finishes without setting a result.
		mBackLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonAddBankCardAc.this.finish();
			}
		});

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When Utils.isFastClick returns true the tap is ignored and nothing is validated
				// or sent.
				if(!Utils.isFastClick()){
				checkData();
				if (mNextFlag) {
					// canbankno and mPhoneNo hold plain values. bankno, name, idCard and phone
					// hold copies turned into bytes, Base64-encoded, then passed through
					// aes.encrypt with Common.iv and Common.SecretKey.
					mBundle.putString("canbankno", mBankNo);
					mBundle.putString("mPhoneNo", mPhoneNo);
					// If any encoding step throws, the exception is only logged. The request below
					// still goes out with whichever keys were written before the failure.
					try {
						BASE64Encoder base64 = new BASE64Encoder();
						AESEDncryption aes = new AESEDncryption(Common.iv, Common.SecretKey);
						mBundle.putString("bankno", aes.encrypt(base64.encode(mBankEt.getText().toString().replace(" ", "").getBytes())));
						mBundle.putString("name",aes.encrypt(base64.encode(mNameEt.getText().toString().trim().getBytes())));
						mBundle.putString("idCard",aes.encrypt(base64.encode(mIdEt.getText().toString().trim().getBytes())));
						mBundle.putString("phone",aes.encrypt(base64.encode(mPhoneEt.getText().toString().trim().getBytes())));
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("TAG", "给数据加密时产生错误!");
					}
					// This dialog is dismissed by CardInfoHandler on success or failure, or by
					// onPause.
					DownLoadDialog.showMyProgressDialog(CommonAddBankCardAc.this, "示例支付");
					CardInfoReqMsg(getApplicationContext(), mBundle);
				}
				}
			}
		});
		// Opening the agreement does not tick accordCb; the user must still check it before
		// checkData passes.
		accordTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonAddBankCardAc.this, AgreementActivity.class);
				startActivity(intent);
			}
		});

	}
	/**
	 * Tests run in a fixed order and stop at the first failure, showing one centred toast. For
	 * example, the card "1234 5678 9012 345" strips to 15 digits and fails the under-16 check. An
	 * ID of 17 characters fails because only 15 or 18 pass, and the phone must be exactly 11
	 * characters. The agreement box is tested last, so its toast appears only once all four fields
	 * pass.
	 */
	protected void checkData() {
		boolean acCb = accordCb.isChecked();
		mBankNo = mBankEt.getText().toString().replace(" ", "");
		mNameStr = mNameEt.getText().toString().trim();
		mIdNo = mIdEt.getText().toString().trim();
		mPhoneNo = mPhoneEt.getText().toString().trim();
		mNextFlag = true;
		if (TextUtils.isEmpty(mBankNo)) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(),"银行卡号不能为空！");
		} else if (mBankNo.length() < 16) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(),"请输入正确格式的卡号！");
		} else if (TextUtils.isEmpty(mNameStr)) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(),"姓名不能为空！");
		} else if (TextUtils.isEmpty(mIdNo)) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(),"身份证号不能为空！");
		} else if (mIdNo.length() != 18 && mIdNo.length() != 15) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(),"身份证号格式不正确！");
		} else if (TextUtils.isEmpty(mPhoneNo)) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(),"手机号不能为空！");
		} else if (mPhoneNo.length() != 11) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(),"手机号格式不正确！");
		}else if(acCb == false){
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(),"请先选中同意协议！");
		}
	}
	/**
	 * Builds cardInfoReqMsg from the bundle and posts it to Common.QUERYCARDTYPE, with the reply
	 * going to CardInfoHandler. The client gets a 20000 timeout and retry settings of (1, 10000)
	 * before the post.
	 */
	private void CardInfoReqMsg(Context context,Bundle b){
		String requestString = GetHeadMsg.CardInfoReqMsg("cardInfoReqMsg", b, this).toString();
		try {
			client_cardInfo = AsyncHttpUtils.getHttpClient();
			client_cardInfo.setTimeout(20000);
			client_cardInfo.setMaxRetriesAndTimeout(1, 10000);
			AsyncHttpUtils.post(context, requestString, CardInfoHandler, Common.QUERYCARDTYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Both failure variants show the same network dialog and dismiss the progress dialog. A
	 * successful reply is decrypted through UXUNMSGEncrypt before any JSON is read.
	 */
	JsonHttpResponseHandler CardInfoHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);									
			Log.i(TAG+"--onfailure====解析卡类型识别返回报文"+errorResponse,throwable.toString());
			Utils.pwdErrorDialog(CommonAddBankCardAc.this, "连接超时,请检查您的网络。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.i("info", "onFailure");
			DownLoadDialog.dismissProgressDialog();
			Utils.pwdErrorDialog(CommonAddBankCardAc.this, "连接超时,请检查您的网络。请查看订单详情!");
		}
		@Override
		public void onFinish() {
			super.onFinish();
			System.out.println("========onFinish");
			Log.i("info", "onFinish");
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			String strJson = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG,"--卡类型识别返回报文：" + strJson);
			JSONObject sub;
			try {
				// The dialog is dismissed before parsing, so a malformed reply caught below still
				// leaves no dialog on screen.
				DownLoadDialog.dismissProgressDialog();
				sub = new JSONObject(strJson);
				// The decrypted reply must nest cardInfoRspMsg then msgrsp, with retcode and
				// retshow present; a missing key throws JSONException, which is only printed.
				JSONObject orderRsp = sub.getJSONObject("cardInfoRspMsg");
				JSONObject cardRsp= orderRsp.getJSONObject("msgrsp");
				String retcode = cardRsp.getString("retcode");
				String retshow = cardRsp.getString("retshow");
				// retcode "0000" goes on to card-type handling and "1001" shows retshow in a
				// dialog. Any other code shows retshow as a toast.
				if ("0000".equals(retcode)) {
					String cardType = cardRsp.getString("cardType");
					mBundle.putString("cardType", cardType);
					differentCardType(cardType,mBundle);
				} else if ("1001".equalsIgnoreCase(retcode)) {
					Utils.pwdErrorDialog(CommonAddBankCardAc.this, retshow);
				} else {
					Toast.makeText(getApplicationContext(), retshow, 1000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * cardType is parsed as an integer. Values 0 and 2 take the same path: operate is set empty,
	 * reqWay is set to "0", and the send-code request is posted. Values 1 and 3 only show a toast,
	 * and any other number does nothing.
	 */
	protected void differentCardType(String cardType, Bundle bundle) {
		switch (Integer.valueOf(cardType)) {
		case 0: // 本行借记卡
			bundle.putString("operate", "");
			bundle.putString("reqWay", "0");
			DownLoadDialog.showMyProgressDialog(CommonAddBankCardAc.this, "示例支付");
			GetSendCodeHttp(CommonAddBankCardAc.this, bundle);//找到发送短信验证码接口
			break;
		case 1: // 本行信用卡
			Utils.showToast(getApplicationContext(),"暂不支持信用卡绑定！",Toast.LENGTH_LONG);
			break;
		case 2: // 他行借记卡
			bundle.putString("operate", "");
			bundle.putString("reqWay", "0");
			DownLoadDialog.showMyProgressDialog(CommonAddBankCardAc.this, "示例支付");
			GetSendCodeHttp(CommonAddBankCardAc.this, bundle); //找到发送短信验证码接口
			break;
		case 3: // 他行信用卡
			Utils.showToast(getApplicationContext(),"暂不支持他行信用卡绑定！",Toast.LENGTH_LONG);
			break;
		}
	}
	// 找到发送短信验证码接口
	private void GetSendCodeHttp(Context context, Bundle b) {
		// The bundle now also carries cardType, operate and reqWay. The request is posted to
		// Common.BOUNDSENDCODE with the same timeout and retry settings as the card-info request.
		String requestString = GetHeadMsg.GetSendCodeCommBoundReqMsg("sendCodeReqMsg", b,this).toString();
		try {
			client_boundSendCode = AsyncHttpUtils.getHttpClient();
			client_boundSendCode.setTimeout(20000);
			client_boundSendCode.setMaxRetriesAndTimeout(1, 10000);
			AsyncHttpUtils.post(context, requestString, SendCodeHandler,Common.BOUNDSENDCODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	JsonHttpResponseHandler SendCodeHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("onfailure====解析绑卡获取短信验证码返回报文" + errorResponse,
					throwable.toString());
			Utils.pwdErrorDialog(CommonAddBankCardAc.this, "连接超时\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.i("info", "onFailure");
			DownLoadDialog.dismissProgressDialog();
			Utils.pwdErrorDialog(CommonAddBankCardAc.this, "连接超时\n请检查您的网络。");
		}
		@Override
		public void onFinish() {
			super.onFinish();
			System.out.println("========onFinish");
			Log.i("info", "onFinish");
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// The dialog is dismissed before decrypting, matching the card-info handler.
			DownLoadDialog.dismissProgressDialog();
			String strJson = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG,"--绑卡获取短信验证码返回报文已接收");
			JSONObject sub;
			String seqId = null, seqToken = null;
			try {
				sub = new JSONObject(strJson);
				JSONObject orderRsp = sub.getJSONObject("sendCodeRspMsg");
				JSONObject subRsp = orderRsp.getJSONObject("msgrsp");
				String retcode = subRsp.getString("retcode");
				String retshow = subRsp.getString("retshow");
				// seqToken is read only when seqId is present. Both are stored in mBundle before
				// retcode is tested, so they stay in the bundle even when the code is not "0000".
				if (!subRsp.isNull("seqId")) {
					seqId = subRsp.getString("seqId");
					mBundle.putString("seqId",seqId);
					if (!subRsp.isNull("seqToken")) {
						seqToken = subRsp.getString("seqToken");
						mBundle.putString("seqToken",seqToken);
					}
				}
				if (("0000").equals(retcode)) {
					if(mBundle == null){
						Utils.promptDialog(CommonAddBankCardAc.this, "您的操作已超时，请重新发起支付！");
					}else{
						// The next screen is started for a result so onActivityResult can close
						// this one once it reports back.
						Intent intent = new Intent(CommonAddBankCardAc.this,CommonAddCardSendCodeAc.class);
						intent.putExtras(mBundle);
						startActivityForResult(intent,Common.ACTIVITY_FOR_ADDBANK_TO_GETCODE);
					}
				} else {
					Toast.makeText(getApplicationContext(), retshow, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	//判断四个输入框内容是否都已填写 填写后修改按钮状态
	private void checkEdit() {
		// The button becomes selected and clickable only when all four fields are non-empty.
		// Spaces are removed from the card, ID and phone, and the name is trimmed. Lengths are not
		// checked here; checkData does that on tap.
		if (!TextUtils.isEmpty(mBankEt.getText().toString().replace(" ", "")) && !TextUtils.isEmpty(mNameEt.getText().toString().trim()) && !TextUtils.isEmpty(mIdEt.getText().toString().replace(" ", ""))&&!TextUtils.isEmpty(mPhoneEt.getText().toString().replace(" ", ""))) {
			mNextBtn.setSelected(true);
			mNextBtn.setClickable(true);
		} else {
			mNextBtn.setSelected(false);
			mNextBtn.setClickable(false);
		}
	}
	/**
	 * Each of the four watchers copies the new text into its field and reruns checkEdit, so button
	 * state follows every keystroke.
	 */
	class BankEditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Stores the text with any spaces still in it; checkData replaces it with the stripped
			// value before it is sent.
			mBankNo = s.toString();
			checkEdit();
		}
	}
	class NameEditChangedListener implements TextWatcher {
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
			mNameStr = s.toString();
			checkEdit();
		}
	}
	class IdEditChangedListener implements TextWatcher {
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
			mIdNo = s.toString();
			checkEdit();
		}
	}
	
	class PhoneEditChangedListener implements TextWatcher {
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
			mPhoneNo = s.toString();
			checkEdit();
		}
	}
	/**
	 * Only the pair ACTIVITY_FOR_ADDBANK_TO_GETCODE and ACTIVITY_FOR_GETCODE_TO_ADDBANK is
	 * handled. The returned Intent is passed on unchanged with result
	 * ACTIVITY_FOR_ADDBANK_TO_COMMONPAY and this screen finishes. Any other result leaves the
	 * screen open for another try.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Common.ACTIVITY_FOR_ADDBANK_TO_GETCODE &&
				resultCode == Common.ACTIVITY_FOR_GETCODE_TO_ADDBANK){
			setResult(Common.ACTIVITY_FOR_ADDBANK_TO_COMMONPAY, data);
			finish();
		}
	}
}
