/*
 * Runs the card check for resetting a payment password: the user enters card number, name, ID
 * number and phone, and the entries are validated, encrypted into a shared Bundle and sent as a
 * card-type request. If the reply gives card type 0 or 2, a second request asks for an SMS code,
 * and its successful reply opens FindPwdChecSendCodeAc with that same Bundle. mBundle is the state
 * shared along this chain: it starts as the incoming extras and gains fields from the click
 * handler and from both response handlers. The two HTTP clients are kept in fields so onPause can
 * cancel whatever is still in flight.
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
 * 重置支付密码卡校验页面
 */
public class FindPwdCheckBankCardAc extends Activity{
	private static final String TAG = FindPwdCheckBankCardAc.class.getSimpleName();
	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private EditText mBankEt;	//银行账号
	private EditText mNameEt;	 //姓名
	private EditText mIdEt;	 //身份证号
	private EditText mPhoneEt;	 //手机号
	private Button mNextBtn;
	/**
	 * Starts as the previous page's extras and gathers timeExpire, the card fields, cardType,
	 * operate, reqWay, seqId and seqToken before being handed to the next activity.
	 */
	private Bundle mBundle;
	/**
	 * Written by the text watchers with the raw text, which for the card field may contain spaces;
	 * checkData overwrites all four with normalized values before they are used.
	 */
	private String mBankNo;
	private String mNameStr;
	private String mIdNo;
	private String mPhoneNo;
	private String mBankStr;
	private String mTimeStr;
	/**
	 * Result of the latest checkData run; it stays false once any rule has failed.
	 */
	private boolean mNextFlag = true;
	private String timeExpire ;
	
	/**
	 * Reassigned on every card-type request, so onPause only reaches the most recent client.
	 */
	private AsyncHttpClient client_cardInfo;	//异步的客户端--卡类型识别
	
	private AsyncHttpClient client_boundSendCode = null;	//异步的客户端--发送验证码
	
	@Override
	protected void onPause() {
		super.onPause();
		if(client_cardInfo!=null){
			System.out.println("========================client_cardInfo退出成功！");
			client_cardInfo.cancelAllRequests(true);
		}
		if(client_boundSendCode!=null){
			System.out.println("========================client_boundSendCode退出成功！");
			client_boundSendCode.cancelAllRequests(true);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id is looked up by resource name through MResource instead of through a
		// generated R constant.
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "find_pwd_check_bank_card_ac"));
		Utils.addActivity(this);
		mBundle = new Bundle();
		// The empty Bundle created on the previous line is replaced at once, so values from the
		// previous page travel on to the next one.
		mBundle = getIntent().getExtras();
		initViews();
		initLinstener();
	}
	
	private void initViews(){
		mBackLl = (LinearLayout) this.findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_goback_lay"));
		mBankEt = (EditText) this.findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_bankno_edt"));
		mNameEt = (EditText) this.findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_name_edt"));
		mIdEt = (EditText) this.findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_idcard_edt"));
		mPhoneEt = (EditText) this.findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_phone_edt"));
		mNextBtn = (Button) this.findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_activity_bank_pay_name_btn"));
		mTitleTv = (TextView) this.findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_title_name_tx"));
		mTitleTv.setText("重置密码卡校验");
		
		// Captured once, when the views are set up, and passed on in the Bundle; it is not
		// refreshed when Next is tapped.
		timeExpire = Utils.GetNowDateTime();
		mBundle.putString("timeExpire", timeExpire);
		
		// Applied before the watchers are added; because the card field's text can contain spaces,
		// every later read of it strips " ".
		Utils.bankCardNumAddSpace(mBankEt);
		mBankEt.addTextChangedListener(new BankEditChangedListener());
		mNameEt.addTextChangedListener(new NameEditChangedListener());
		mIdEt.addTextChangedListener(new IdEditChangedListener());
		mPhoneEt.addTextChangedListener(new PhoneEditChangedListener());
	}
	private void initLinstener(){
		mBackLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//点击进入下一步
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that come too soon after the previous one are ignored, so a double tap
				// cannot fire two card-type requests.
				if(!Utils.isFastClick()){
					
					// Refreshes the four cached values and sets mNextFlag; a failure has already
					// shown its toast, so nothing more is done here.
					checkData();
					if (mNextFlag) {
						//将银行卡号存到bundle,到下一页
						mBundle.putString("canbankno", mBankNo);
						mBundle.putString("mPhoneNo", mPhoneNo);
						
						try {
							// Each value is Base64-encoded and the result is AES-encrypted with
							// Common.iv and Common.SecretKey. If this throws partway through, the
							// keys already written stay in the Bundle and the request below is
							// still sent.
							BASE64Encoder base64 = new BASE64Encoder();
							AESEDncryption aES = new AESEDncryption(Common.iv, Common.SecretKey);
							mBundle.putString("bankno", aES.encrypt(base64.encode(mBankEt.getText().toString().replace(" ", "").getBytes())));
							mBundle.putString("name", aES.encrypt(base64.encode(mNameEt.getText().toString().trim().getBytes())));
							mBundle.putString("idCard", aES.encrypt(base64.encode(mIdEt.getText().toString().trim().getBytes())));
							mBundle.putString("phone", aES.encrypt(base64.encode(mPhoneEt.getText().toString().trim().getBytes())));
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("TAG","给数据加密时产生错误!");
						}
						
						// The progress dialog stays up until one of CardInfoHandler's failure or
						// success callbacks dismisses it.
						DownLoadDialog.showMyProgressDialog(FindPwdCheckBankCardAc.this,"示例支付");
						//卡类型识别
						CardInfoReqMsg(getApplicationContext(), mBundle);
					}
				}
			}
		});
	}
	
	/** 输入框内容监听改变 **/
	class BankEditChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Stores the text with its spaces; checkEdit reads the fields directly, so this cached
			// value only matters until checkData rewrites it.
			mBankNo = s.toString();
			checkEdit();
		}
	}
	
	/** 输入框内容监听改变 **/
	class NameEditChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			mNameStr = s.toString();
			checkEdit();
		}
	}
	
	/** 输入框内容监听改变 **/
	class IdEditChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			mIdNo = s.toString();
			checkEdit();
		}
	}
	
	/** 输入框内容监听改变 **/
	class PhoneEditChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			mPhoneNo = s.toString();
			checkEdit();
		}
	}
	
	/** 校验数据合法性 **/
	protected void checkData() {
		mBankNo = mBankEt.getText().toString().replace(" ", "");
		mNameStr = mNameEt.getText().toString().trim();
		mIdNo = mIdEt.getText().toString().trim();
		mPhoneNo = mPhoneEt.getText().toString().trim();
		
		mNextFlag = true;
		//检验数据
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
		}else if(mIdNo.length() != 18 && mIdNo.length() != 15){
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "身份证号格式不正确！");
		}else if (TextUtils.isEmpty(mPhoneNo)) {
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "手机号不能为空！");
		}else if(mPhoneNo.length() != 11){
			mNextFlag = false;
			Utils.ToastCenter(getApplicationContext(), "手机号格式不正确！");
		}
	}
	
	/**
	 * 卡类型识别请求接口
	 */
	private void CardInfoReqMsg(Context context, Bundle bundle) {
			//生成json消息体
			String entity = GetHeadMsg.CardInfoReqMsg("cardInfoReqMsg", bundle,  this).toString();
			try {
				client_cardInfo = AsyncHttpUtils.getHttpClient();
				// Timeout and retry settings are applied to the client from getHttpClient before
				// the post goes through AsyncHttpUtils.post, with one retry after 10000 ms.
				client_cardInfo.setTimeout(20000);
				client_cardInfo.setMaxRetriesAndTimeout(1, 10000);	//设置重试机制。1次,10S
				AsyncHttpUtils.post(context, entity, CardInfoHandler, Common.QUERYCARDTYPE);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	//识别卡类型
	JsonHttpResponseHandler CardInfoHandler = new JsonHttpResponseHandler(){
					
					//开始请求调用接口
					@Override
					public void onStart() {
						super.onStart();
						Log.i("info", "onStart");
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Both failure overloads show the same network dialog and dismiss the
						// progress dialog; the other overload covers responses that did not parse
						// as JSON.
						Log.i(TAG + "--onfailure====解析卡类型识别返回报文" + errorResponse, throwable.toString());
						Utils.pwdErrorDialog(FindPwdCheckBankCardAc.this,"连接超时,请检查您的网络。请查看订单详情!");
						DownLoadDialog.dismissProgressDialog();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.i("info", "onFailure");
						Utils.pwdErrorDialog(FindPwdCheckBankCardAc.this,"连接超时,请检查您的网络。请查看订单详情!");
						DownLoadDialog.dismissProgressDialog();
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						System.out.println("========onFinish");
						Log.i("info", "onFinish");
					}
			
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						//对返回的json进行解码
						UXUNMSGEncrypt result = UXUNMSGEncrypt.getInstance();
						// The JSON reply is passed through the UXUNMSGEncrypt singleton, and the
						// string it returns is parsed below.
						String json = result.decrypt(response);
						Log.i(TAG, "--卡类型识别返回报文：" + json);

						//对返回的数据进行解析
						try {
							// Dismissed before parsing, so a malformed reply only logs a stack
							// trace and leaves no dialog on screen.
							DownLoadDialog.dismissProgressDialog();
							JSONObject cardInfoRspMsg = new JSONObject(json).getJSONObject("cardInfoRspMsg");
							JSONObject msgrsp = cardInfoRspMsg.getJSONObject("msgrsp");
							
							String retcode = msgrsp.getString("retcode");
							String retshow = msgrsp.getString("retshow");
							//状态码为0000时根据卡类型继续处理；为1001时弹出错误对话框；其他情况提示返回信息
							if ("0000".equals(retcode)) {
								String cardType = msgrsp.getString("cardType");	//0借记卡, 1信用卡, 2金融IC卡, 3他行信用卡
								// cardType is stored before branching, so it goes on to the
								// send-code request and the next page.
								mBundle.putString("cardType", cardType);
								differentCardType(cardType, mBundle);
							} else if ("1001".equalsIgnoreCase(retcode)) {
								Utils.pwdErrorDialog(FindPwdCheckBankCardAc.this, retshow);
							} else {
								Toast.makeText(getApplicationContext(), retshow, 1000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		};
		
	/**
	 * 根据识别的卡类型不同，调用不同的接口
	 * @param cardtype
	 */
	protected void differentCardType(String cardtype, Bundle bundle) {
		// Types 0 and 2 both set operate to "" and reqWay to "0" and request an SMS code; types 1
		// and 3 only show a toast, and any other number does nothing. For example, "2" takes case
		// 2 and reaches GetSendCodeHttp.
		switch (Integer.valueOf(cardtype)) {
		case 0:
			
			bundle.putString("operate","");
			bundle.putString("reqWay", "0");
			
			//借记卡
			DownLoadDialog.showMyProgressDialog(FindPwdCheckBankCardAc.this,"示例支付");
			GetSendCodeHttp(FindPwdCheckBankCardAc.this, bundle);
			break;
		case 1:
			//信用卡
			Utils.showToast(getApplicationContext(), "暂不支持信用卡绑定！", Toast.LENGTH_LONG);
			break;
		case 2:
			//金融IC卡
			bundle.putString("operate","");
			bundle.putString("reqWay", "0");
			
			DownLoadDialog.showMyProgressDialog(FindPwdCheckBankCardAc.this,"示例支付");
			GetSendCodeHttp(FindPwdCheckBankCardAc.this, bundle);
			break;
		case 3:
			//他行信用卡
			Utils.showToast(getApplicationContext(), "暂不支持他行信用卡绑定！", Toast.LENGTH_LONG);
			break;
		}
	}
	
	//请求发送短信验证码
	private void GetSendCodeHttp(Context context, Bundle bundle){
			//生成json消息体
			String entity = GetHeadMsg.GetSendCodeForgetPwdReqMsg("sendCodeReqMsg", bundle, this).toString();
			try {
				client_boundSendCode = AsyncHttpUtils.getHttpClient();
				client_boundSendCode.setTimeout(20000);
				client_boundSendCode.setMaxRetriesAndTimeout(1, 10000);	//设置重试机制。1次,10S
				AsyncHttpUtils.post(context, entity, SendCodeHandler, Common.BOUNDSENDCODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	//发送短信验证码的异步请求
	JsonHttpResponseHandler SendCodeHandler = new JsonHttpResponseHandler(){
					
					//开始请求调用接口
					@Override
					public void onStart() {
						super.onStart();
						Log.i("info", "onStart");
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i("onfailure====解析重置支付密码获取短信验证码返回报文" + errorResponse, throwable.toString());
						Utils.pwdErrorDialog(FindPwdCheckBankCardAc.this,"连接超时\n请检查您的网络。");
						DownLoadDialog.dismissProgressDialog();
					}
				
			
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.i("info", "onFailure");
						Utils.pwdErrorDialog(FindPwdCheckBankCardAc.this,"连接超时\n请检查您的网络。");
						DownLoadDialog.dismissProgressDialog();
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						System.out.println("========onFinish");
						Log.i("info", "onFinish");
					}
			
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The progress dialog shown in differentCardType is dismissed before
						// anything is parsed, so a parse error leaves no dialog behind.
						DownLoadDialog.dismissProgressDialog();
						//对返回的json进行解码
						UXUNMSGEncrypt result = UXUNMSGEncrypt.getInstance();
						String json = result.decrypt(response);
						Log.i(TAG, "--重置支付密码获取短信验证码返回报文：" + json);
						//对返回的数据进行解析
						try {
							JSONObject sendCodeRspMsg = new JSONObject(json).getJSONObject("sendCodeRspMsg");
							JSONObject msgrsp = sendCodeRspMsg.getJSONObject("msgrsp");
							
							
							String retcode = msgrsp.getString("retcode");
							String retshow = msgrsp.getString("retshow");
							
							// seqId is stored whenever the reply has it, even when retcode is not
							// 0000; seqToken is read only when seqId is present.
							if(!msgrsp.isNull("seqId"))
							{
								String seqId = msgrsp.getString("seqId");
								mBundle.putString("seqId", seqId);
								
								if(!msgrsp.isNull("seqToken")){
									String seqToken = msgrsp.getString("seqToken");
									mBundle.putString("seqToken", seqToken);
								}
							}
							// Only retcode 0000 moves on to the next page; any other code shows
							// retshow as a short toast.
							if ("0000".equals(retcode)) {
								if(mBundle==null){
									//防止bundle为空
									Utils.promptDialog(FindPwdCheckBankCardAc.this, "您的操作已超时，请重新发起支付！");
								}else{
								//若成功,进入下一个页面，同时将bundle中的银行卡信息传到下一页
									Intent SetNewPwd = new Intent(FindPwdCheckBankCardAc.this, FindPwdChecSendCodeAc.class);
									SetNewPwd.putExtras(mBundle);
									startActivity(SetNewPwd);
								}
							} else {
								Toast.makeText(getApplicationContext(), retshow, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		};
	
	
	
	//检测edittext的内容
	private void checkEdit() {
		// Called after every edit in any of the four fields. The Next button is selected and
		// clickable only when all four fields are non-empty. The name field is checked after
		// trimming and the others after removing spaces, so a field holding only spaces counts as
		// empty.
		if (TextUtils.isEmpty(mBankEt.getText().toString().replace(" ", ""))
				|| TextUtils.isEmpty(mNameEt.getText().toString().trim())
				|| TextUtils.isEmpty(mIdEt.getText().toString().replace(" ", ""))
				|| TextUtils.isEmpty(mPhoneEt.getText().toString().replace(" ", ""))) {
			mNextBtn.setSelected(false);
			mNextBtn.setClickable(false);
		} else {
			mNextBtn.setSelected(true);
			mNextBtn.setClickable(true);
		}
	}
}
