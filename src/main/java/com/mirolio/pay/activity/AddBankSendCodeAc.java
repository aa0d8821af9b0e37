/*
 * Runs the SMS verification-code screen for two payment flows, chosen by the "mFromFlag" extra:
 * quick pay when it is true, and union no-jump payment when it is false. On create a 60-second
 * TimeCount starts and locks the resend row. The user can resend the code once the count ends, or
 * enter a six-digit code and submit it. Each request is built by GetHeadMsg from mBundle, and each
 * JSON handler decrypts the reply, reads retcode and retshow from "msgrsp", and writes returned
 * fields back into mBundle. The submit replies add "isSuc" and "paymsg" to mBundle and start
 * PayFinishActivity with it, and mBackFlag decides whether back finishes the screen or asks first.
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
import android.os.Handler;
import android.os.Message;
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

/**
 * 短信验证码输入
 * @ClassName: AddBankSendCodeAc 
 * @Description: 快捷支付及银联无跳转支付的短信验证码输入界面
 *
 */
public class AddBankSendCodeAc extends Activity {

	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private TextView mCodeTv;
	private LinearLayout mCodeLl;
	private EditText mCodeEt;
	private Button mNextBtn;
	private TextView mHintPTv;
	
	/**
	 * Phone number shown masked in the hint; read from "mPhone" or "mPhoneNo" depending on the
	 * flow.
	 */
	private String mPhoneNo;
	/**
	 * Current countdown; each resend replaces it with a new instance, so cancel and onFinish act
	 * on the latest one.
	 */
	private TimeCount time;
	/**
	 * Set true whenever a timer is started; the back, exit and submit paths cancel time only while
	 * it is true.
	 */
	private boolean mFlag;
	private String mCodeNo;
	/**
	 * Result of the last checkData call; submit sends nothing while it is false.
	 */
	private boolean mNextFlag = true;
	private boolean mFromFlag = true;
	/**
	 * Each client field is reassigned on every request of its kind and kept so onPause or
	 * onDestroy can cancel it.
	 */
	private AsyncHttpClient client_unionTokenConsumeSMS;//获取短信验证码
	private AsyncHttpClient client_plugPay;//银卡支付
	private AsyncHttpClient client_quickPaySendCode;//获取短信验证码
	private AsyncHttpClient client_unionTokenConsume = null;//银联无跳转消费
	/**
	 * Starts as the intent extras and collects the reply fields and user input that later requests
	 * and PayFinishActivity receive.
	 */
	private Bundle mBundle;
	/**
	 * True lets back finish directly; false routes back through exitPayDialog. It is cleared at
	 * create for the union flow and after a consume reply.
	 */
	private boolean mBackFlag = true;
	
	/**
	 * 该方法作用：进入后台
	 */
	@Override
	protected void onPause() 
	{
		// The SMS and quick-pay request clients still set are cancelled when the screen goes to the
		// background, so their callbacks do not touch this activity's views or mBundle after it
		// leaves the foreground. The union consume request runs on and is cancelled at destroy. The
		// true argument lets requests already running be interrupted.
		super.onPause();
		if (client_unionTokenConsumeSMS != null ) {
			System.out.println("========================client_unionTokenConsumeSMS退出成功！");
			client_unionTokenConsumeSMS.cancelAllRequests(true);
		}
		if (client_plugPay != null ) {
			System.out.println("========================client_plugPay退出成功！");
			client_plugPay.cancelAllRequests(true);
		}
		if (client_quickPaySendCode != null ) {
			System.out.println("========================client_quickPaySendCode退出成功！");
			client_quickPaySendCode.cancelAllRequests(true);
		}
	}

	/**
	 * Only the union consume client is cancelled here, so a consume reply can still arrive while
	 * the activity is paused, but not once it is destroyed.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (client_unionTokenConsume != null ) {
			System.out.println("========================client_unionTokenConsume退出成功！");
			client_unionTokenConsume.cancelAllRequests(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "pay_activity_note_pay"));
		Utils.addActivity(this);
		mBundle = new Bundle();
		// The extras replace the empty Bundle just created, and later putString calls add to this
		// Bundle.
		mBundle = this.getIntent().getExtras();
		// mFromFlag selects the flow. When true (quick pay), the phone comes from "mPhoneNo" and back
		// finishes directly. When false (union no-jump), the phone comes from "mPhone" and back
		// first asks whether to cancel the payment.
		mFromFlag = mBundle.getBoolean("mFromFlag");
		// The phone must be read before setViews runs, because the hint text is built from
		// mPhoneNo.
		if (!mFromFlag) {
			mPhoneNo = mBundle.getString("mPhone");
			mBackFlag = false;
		}else {
			mPhoneNo = mBundle.getString("mPhoneNo");
		}
		//设置timecount时间是60000===1分钟，间隔是1000===1秒
		mFlag = true;
		// Starting before setViews is harmless: CountDownTimer delivers onTick through a Handler
		// message, which runs only after onCreate returns and mCodeTv has been found.
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
		time.start();//开始计时
		setViews();//设置视图
		setLinstener();//设置监听器
	}

	private void setViews() 
	{
		mBackLl = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_goback_lay"));
		mTitleTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_title_name_tx"));
		mTitleTv.setText("短信验证");
		mHintPTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "hint_phone_no_tv"));
		
		mCodeTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_code"));
		mCodeLl = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "get_send_code_ll"));
		
		mCodeEt = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_input_code_edt"));
		mNextBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_ok"));
		
		// Every edit refreshes mCodeNo and the submit button state through checkEdit.
		mCodeEt.addTextChangedListener(new CodeEditChangedListener());
		
		// Utils.getMobileString formats the phone before it is put into the hint sentence.
		mHintPTv.setText("请输入"+Utils.getMobileString(mPhoneNo)+"收到的短信验证码");
	}
	
	/**
	 * @ClassName: CodeEditChangedListener 
	 * @Description: 验证码输入框内容变化监听事件
	 *
	 */
	class CodeEditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{
			
		}

		/**
		 * mCodeNo holds the untrimmed text here; submit re-reads and trims it before use.
		 */
		@Override
		public void afterTextChanged(Editable s) 
		{
			mCodeNo = s.toString();
			checkEdit();
		}
		
	}
	
	/**
	 * @Title: checkEdit
	 * @Description: 判断是否可以点击下一步按钮
	 * @return void 返回类型
	 */
	public void checkEdit (){
		// The button becomes clickable as soon as the trimmed text is non-empty; the six-digit
		// rule is checked only on click, in checkData.
		if (!TextUtils.isEmpty(mCodeEt.getText().toString().trim())) 
		{
			mNextBtn.setSelected(true);
			mNextBtn.setClickable(true);
		}else{
			mNextBtn.setSelected(false);
			mNextBtn.setClickable(false);
		}
	}
	
	private void setLinstener() 
	{
		// 返回监听事件
		mBackLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// In quick pay, back stops the countdown and closes only this screen; otherwise
				// the user must confirm cancelling the payment.
				if (mBackFlag) {
					if (mFlag) {
						time.cancel();
					}
					AddBankSendCodeAc.this.finish();
				}else{
					exitPayDialog(AddBankSendCodeAc.this, "是否取消支付？","cancel");
				}
				
			}
		});
		// 重发短信验证码
		mCodeLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Utils.isFastClick drops repeated taps so one press sends one request.
				if (Utils.isFastClick()) {
					return;
				}
				mFlag = true;
				// A fresh 60-second timer locks the resend row again through onTick until it
				// finishes.
				time = new TimeCount(60000, 1000);//构造CountDownTimer对象
				time.start();//开始计时
				DownLoadDialog.showMyProgressDialog(AddBankSendCodeAc.this, "邢银e付");
				if (mFromFlag) {
					// Quick pay clears "operate" and sets "reqWay" to "1" in mBundle before the
					// request message is built from it.
					mBundle.putString("operate", "");
					mBundle.putString("reqWay", "1");
					GetSendCodeHttp(AddBankSendCodeAc.this, mBundle);
				}else{
					GetUnionTokenConsumeSMS(getApplicationContext(),mBundle);
				}
				
			}
		});
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if (Utils.isFastClick()) {
					return;
				}
				// checkData sets mNextFlag; for example, "12345" has length 5, so a format toast
				// is shown and nothing is sent.
				checkData();
				if (mNextFlag) {
					// Cancelling stops the ticks but leaves the resend row locked; CheckCardHandle
					// calls time.onFinish to unlock it when the code is rejected.
					if (mFlag) {
						time.cancel();
					}
					//调用下一步接口
					mCodeNo = mCodeEt.getText().toString().trim();
					// The trimmed code goes into mBundle as "msgCode" for whichever pay request
					// follows.
					mBundle.putString("msgCode", mCodeNo);
					DownLoadDialog.showMyProgressDialog(AddBankSendCodeAc.this, "邢银e付");
					if (mFromFlag) {
						// Only the quick-pay flow sets "isUsedPay" to "1" before posting the
						// plugPay request.
						mBundle.putString("isUsedPay", "1");
						GetGoPayHttp(getApplicationContext(),mBundle);
					}else{
						GetUnionTokenConsume(getApplicationContext(),mBundle);
					}
				}
			}
		});
	}
	

	/**
	 * 该方法作用：校验数据
	 */
	protected void checkData() 
	{
		// mNextFlag is reset to true first, so each check starts fresh and either failed rule
		// below turns it off.
		mCodeNo = mCodeEt.getText().toString().trim();
		mNextFlag = true;
		//判断短信验证码是否符合要求
		if(TextUtils.isEmpty(mCodeNo)){
			Utils.ToastCenter(getApplicationContext(), "短信验证码不能为空！");
			mNextFlag = false;
		}
		// Exactly six characters after trimming are required; an empty code fails this rule as
		// well as the empty check above.
		if (mCodeNo.length()!=6) {
			Utils.ToastCenter(getApplicationContext(), "短信验证码格式不正确！");
			mNextFlag = false;
		}
	}
	
	
	/**
	 * @ClassName: TimeCount 
	 * @Description: 内部类，用于实现倒计时事件
	 *
	 */
	class TimeCount extends CountDownTimer  
	{       
	    /**
	     * Total length and tick interval are in milliseconds; this screen always uses 60000 and
	     * 1000, which gives about sixty ticks.
	     */
	    public TimeCount(long millisInFuture, long countDownInterval) {   
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔   
	    }   
	        @Override   
	    public void onFinish() {//计时完毕时触发   
	    	// Restores the resend prompt and makes the resend row clickable; CheckCardHandle also
	    	// calls this directly after a wrong code.
	    	mCodeTv.setText(MResource.getIdByName(getApplicationContext(), "string", "get_send_code_again_tv"));
	    	mCodeTv.setTextColor(getResources().getColor(MResource.getIdByName(getApplicationContext(), "color", "text_blue")));
	    	mCodeLl.setClickable(true);
	    }   
	    @Override   
	    public void onTick(long millisUntilFinished){//计时过程显示   
	    	// Integer division truncates the remaining time, e.g. 45300 ms shows "45秒后重发"; each
	    	// tick also keeps the row unclickable.
	    	mCodeTv.setText(millisUntilFinished /1000+"秒后重发");   
	    	mCodeTv.setTextColor(-7829368);  
	    	mCodeLl.setClickable(false);
	    }  
	}
	
	/**
	 * @Description: 获取短信接口
	 */
	private void GetSendCodeHttp(Context context ,Bundle mBundle) 
	{
		// Builds the "quickPaySendCodeReqMsg" request from mBundle; the string is built before the
		// try, so a failure there is not caught.
		String entity = GetHeadMsg.GetSendCodeFlagReqMsg("quickPaySendCodeReqMsg", mBundle, this).toString();
		try {
			//发送请求
			client_quickPaySendCode = AsyncHttpUtils.getHttpClient();
			// 20000 ms timeout, with one retry after a 10000 ms wait.
			client_quickPaySendCode.setTimeout(20000);
			client_quickPaySendCode.setMaxRetriesAndTimeout(1,10000);
			AsyncHttpUtils.post(context, entity, SendCodeHandler, Common.SENDCODENO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 接口回调函数
	 */
	JsonHttpResponseHandler SendCodeHandler = new JsonHttpResponseHandler() {
		// Handles the quick-pay SMS reply; each failure path shows a network error and dismisses
		// the progress dialog.
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// 当http请求失败的时候，都会执行此方法，会给出相应的状态码
			Log.i("onfailure====游客支付获取短信验证码返回报文"+errorResponse, throwable.toString());
			// Both failure variants show an error and dismiss the progress dialog.
			Utils.pwdErrorDialog(AddBankSendCodeAc.this, "连接超时\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) 
		{
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.i("info", "onFailure");
			Utils.pwdErrorDialog(AddBankSendCodeAc.this, "连接超时\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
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
			// The progress dialog is dismissed before parsing, so a parse error does not leave it
			// on screen.
			DownLoadDialog.dismissProgressDialog();
			// 当Http请求码为200时，表示请求成功，会返回请求到的数据，在这里是JsonObject格式
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i("TAG", "游客支付获取短信验证码返回报文："+encryptStr);
			try 
			{
				JSONObject encryJson = new JSONObject(encryptStr);// 获得最外层的json对象
				JSONObject mJson = encryJson.getJSONObject("quickPaySendCodeRspMsg");
				JSONObject body = mJson.getJSONObject("msgrsp");//获得msgrsp
				String retcode = body.getString("retcode");
				String retshow = body.getString("retshow");
				// On "0000" the reply only stores data in mBundle; any other code shows retshow as
				// a toast.
				if("0000".equals(retcode))
				{
					// isNull is true for an absent key and for JSON null, so in either case the
					// value from an earlier reply stays in mBundle.
					if (!body.isNull("seqid")) 
					{
						String seqid = body.getString("seqid");
						mBundle.putString("seqid", seqid);
					}
					if (!body.isNull("seqToken")) 
					{
						String seqToken = body.getString("seqToken");
						mBundle.putString("seqToken", seqToken);
					}
					
				}
				else
				{
					Utils.ToastCenter(AddBankSendCodeAc.this.getApplicationContext(), retshow);
				}
				
			} catch (JSONException e) 
			{
				e.printStackTrace();
				Utils.ToastCenter(AddBankSendCodeAc.this.getApplicationContext(), "数据解析异常，请重新操作！");
			}
		}
	};
	
	/**
	 * @description: 银联无跳转发短信接口
	 */
	protected void GetUnionTokenConsumeSMS(Context applicationContext,
			Bundle mBundle) 
	{
		// The union SMS request is built from mBundle, which holds the extras and any fields from
		// an earlier reply.
		String entity = GetHeadMsg.GetUnionTokenConsumeSMSReqMsg("openCardBackReqMsg", mBundle, AddBankSendCodeAc.this).toString();
		try
		{
			//发送请求
			client_unionTokenConsumeSMS= AsyncHttpUtils.getHttpClient();
			client_unionTokenConsumeSMS.setTimeout(20000);
			client_unionTokenConsumeSMS.setMaxRetriesAndTimeout(1,10000);
			AsyncHttpUtils.post(getApplicationContext(), entity, UTCHandle, Common.UNIONTOKENCONSUMESMS);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 该方法作用：解析银联无跳转发短信
	 */
	JsonHttpResponseHandler UTCHandle = new JsonHttpResponseHandler() 
	{
		// Handles the union SMS reply; failures use cacelPayDialog with a payment-exception
		// message rather than a plain network error.
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) 
		{
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// 当http请求失败的时候，都会执行此方法，会给出相应的状态码
			Log.i("onfailure====解析银联无跳转发短信接口返回报文"+errorResponse, throwable.toString());
			Utils.cacelPayDialog(AddBankSendCodeAc.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) 
		{
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.cacelPayDialog(AddBankSendCodeAc.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFinish() {
			super.onFinish();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response)
		{
			super.onSuccess(statusCode, headers, response);
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i("银联无跳转发短信接口返回报文:encryptStr", encryptStr.toString());
			try 
			{
				DownLoadDialog.dismissProgressDialog();
				JSONObject encryJson = new JSONObject(encryptStr);// 获得最外层的json对象
				JSONObject mJson = encryJson.getJSONObject("openCardBackRspMsg");// 获得msg
				JSONObject body = mJson.getJSONObject("msgrsp");//获得msgrsp
				String retcode = body.getString("retcode");
				String retshow = body.getString("retshow");
				// A successful reply refreshes "token", "orderId" and "txnAmt" in mBundle for the
				// consume request that follows.
				if("0000".equals(retcode))
				{
					if (!body.isNull("token")) 
					{
						String token = body.getString("token");
						mBundle.putString("token", token);
					}
					if (!body.isNull("orderId")) 
					{
						String orderId = body.getString("orderId");
						mBundle.putString("orderId", orderId);
					}
					if (!body.isNull("txnAmt")) 
					{
						String txnAmt = body.getString("txnAmt");
						mBundle.putString("txnAmt", txnAmt);
					}
				}
				else
				{
					Utils.ToastCenter(AddBankSendCodeAc.this.getApplicationContext(), retshow);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
				Utils.ToastCenter(AddBankSendCodeAc.this.getApplicationContext(), "数据解析异常，请重新操作！");
			}
		}
	};
	
	/**
	 * @description: 去校验银行卡接口
	 */
	private void GetGoPayHttp(Context context, Bundle mBundle) 
	{
		// The plugPay request is built from mBundle, which now holds "msgCode" and "isUsedPay" as
		// well as the stored SMS reply fields.
		String entity = GetHeadMsg.GetCheckCardReqMsg("plugPayReqMsg", mBundle, AddBankSendCodeAc.this).toString();
		try {
			//发送请求
			client_plugPay = AsyncHttpUtils.getHttpClient();
			client_plugPay.setTimeout(20000);
			client_plugPay.setMaxRetriesAndTimeout(1,10000);
			AsyncHttpUtils.post(context, entity,CheckCardHandle, Common.PAYNUMBERNO);//发送消费信息PAYNUMBERNO
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the quick-pay submit reply; only a rejected code keeps the user on this screen.
	 */
	JsonHttpResponseHandler CheckCardHandle = new JsonHttpResponseHandler() 
	{
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// 当http请求失败的时候，都会执行此方法，会给出相应的状态码
			Log.i("onfailure====解析银行卡支付返回报文"+errorResponse, throwable.toString());
			Utils.cacelPayDialog(AddBankSendCodeAc.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) 
		{
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.cacelPayDialog(AddBankSendCodeAc.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFinish() {
			super.onFinish();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response)
		{
			super.onSuccess(statusCode, headers, response);
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i("检查银行卡是否正常返回报文:encryptStr", encryptStr.toString());
			try 
			{
				DownLoadDialog.dismissProgressDialog();
				JSONObject encryJson = new JSONObject(encryptStr);// 获得最外层的json对象
				JSONObject mJson = encryJson.getJSONObject("plugPayRspMsg");// 获得msg
				JSONObject body = mJson.getJSONObject("msgrsp");//获得msgrsp
				String retcode = body.getString("retcode");
				String retshow = body.getString("retshow");
				Intent intent = new Intent();
				// "0000" sets isSuc "1" and any unlisted code sets "2"; both go on to the finish
				// screen. For example, "0003" yields isSuc "2".
				if("0000".equals(retcode))
				{
					mBundle.putString("isSuc", "1");
				}
				else if("0001".equals(retcode))
				{
					Utils.ToastCenter(getApplicationContext(), "验证码错误，请重新输入");
					time.onFinish();
					return;
				}else{
					mBundle.putString("isSuc", "2");
				}
				//进入付款完成界面
				if (mBundle == null) 
				{
					Utils.promptDialog(AddBankSendCodeAc.this, "您的操作已超时，请重新发起支付！");
				}else
				{
					//进入付款完成界面
					mBundle.putString("paymsg", retshow);
					intent.putExtras(mBundle);
					intent.setClass(AddBankSendCodeAc.this, PayFinishActivity.class);
					startActivity(intent);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * @description: 去消费接口
	 */
	private void GetUnionTokenConsume(Context context, Bundle mBundle)
	{
		// The consume request is built from mBundle with the code and the token, orderId and
		// txnAmt saved by UTCHandle.
		String entity = GetHeadMsg.GetUnionTokenConsumeReqMsg("openCardBackReqMsg", mBundle, AddBankSendCodeAc.this).toString();
		try {
			//发送请求
			client_unionTokenConsume = AsyncHttpUtils.getHttpClient();
			client_unionTokenConsume.setTimeout(20000);
			client_unionTokenConsume.setMaxRetriesAndTimeout(1,10000);
			AsyncHttpUtils.post(context, entity,UTHandle, Common.UNIONTOKENCONSUME);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	// 解析银联无跳转消费接口
	JsonHttpResponseHandler UTHandle = new JsonHttpResponseHandler() 
	{
		// Handles the union consume reply; any outcome, including failure, ends this attempt.
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) 
		{
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// 当http请求失败的时候，都会执行此方法，会给出相应的状态码
			Log.i("onfailure====解析银联无跳转消费接口返回报文"+errorResponse, throwable.toString());
			Utils.cacelPayDialog(AddBankSendCodeAc.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) 
		{
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.cacelPayDialog(AddBankSendCodeAc.this, "连接超时,支付产生异常。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFinish() {
			super.onFinish();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i("银联无跳转消费接口返回报文:encryptStr", encryptStr.toString());
			try {
				DownLoadDialog.dismissProgressDialog();
				JSONObject encryJson = new JSONObject(encryptStr);// 获得最外层的json对象
				JSONObject mJson = encryJson.getJSONObject("openCardBackRspMsg");// 获得msg
				JSONObject body = mJson.getJSONObject("msgrsp");//获得msgrsp
				String retcode = body.getString("retcode");
				String retshow = body.getString("retshow");
				Intent intent = new Intent();
				// Every code other than "0000" counts as failure ("2"); there is no wrong-code
				// branch, so the user cannot retry here.
				if("0000".equals(retcode))
				{
					mBundle.putString("isSuc", "1");			
				}
				else
				{
					mBundle.putString("isSuc", "2");
				}
				//进入付款完成界面
				if (mBundle == null) 
				{
					Utils.promptDialog(AddBankSendCodeAc.this, "您的操作已超时，请重新发起支付！");
				}else
				{
					// Message 1 is handled later on the main thread by mHandler, which locks back
					// behind the cancel dialog and disables the submit button.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
					//进入付款完成界面
					mBundle.putString("paymsg", retshow);
					intent.putExtras(mBundle);
					intent.setClass(AddBankSendCodeAc.this, PayFinishActivity.class);
					startActivity(intent);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	};
	
	//操作请求线程后返回的值
	private Handler mHandler = new Handler()
	{
		// The Handler binds to the looper of the thread that creates the activity, so
		// handleMessage runs on the UI thread and may update views.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) 
			{
			// Message 1 is the only case handled; any other value is ignored.
			case 1:
				mBackFlag  = false;
				mNextBtn.setSelected(false);
				mNextBtn.setClickable(false);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * @description: 退出支付
	 */
	private void exitPayDialog(Activity activity,String msg,final String result)
	{
		// "否" is the positive button with no listener, so it only closes the dialog; "是" confirms
		// cancelling the payment.
		Dialog alertDialog = new AlertDialog.Builder(activity).
		setTitle("温馨提示").
		setMessage(msg).
		setPositiveButton("否", null).
		setNegativeButton("是", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			if (mFlag) {
				time.cancel();
			}
			dialog.dismiss();
			// The cashier desk callback gets the result string passed in, "cancel" at both call
			// sites; then Utils.exitActivity runs.
			PayCashierDeskActivity.mCallback.payResult(result);//返回支付取消
			Utils.exitActivity();
		}}).
		create();
		alertDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back key handling matches the on-screen back button.
		if (keyCode==KeyEvent.KEYCODE_BACK) 
		{
			if (mBackFlag) {
				if (mFlag) {
					time.cancel();
				}
				AddBankSendCodeAc.this.finish();
			}else{
				exitPayDialog(this, "是否取消支付？","cancel");
				// Returning true consumes the key, so the activity stays open while the dialog is
				// shown.
				return true;
			}
		}
		// The super call still runs for other keys and for back when it finishes directly, so
		// default handling applies there.
		return super.onKeyDown(keyCode, event);
	}
}
