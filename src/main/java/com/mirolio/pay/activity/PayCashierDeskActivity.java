/*
 * Runs the checkout screen for a payment order. It reads the order, the allowed payment methods
 * and the user state from the launching intent's extras, shows the methods, and records the user's
 * choice in xflag. When the pay button is pressed, card, UnionPay and common payments move to
 * other activities and pass along the shared bundle. WeChat Pay and Alipay instead post an
 * encrypted request, decrypt the reply in a JsonHttpResponseHandler, and then send a signed PayReq
 * or run a PayTask. The Alipay result comes back through mHandler, and both flows report through
 * the static mCallback. The bundle is mutable state that every step reads and adds to.
 */
package com.mirolio.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.MD5;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;
import com.mirolio.pay.http.AsyncHttpClient;
import com.mirolio.pay.http.AsyncHttpUtils;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.http.JsonHttpResponseHandler;
import com.mirolio.pay.util.DownLoadDialog;
import com.mirolio.pay.util.MResource;
import com.mirolio.pay.util.PayResultCallback;
import com.mirolio.pay.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.security.SecureRandom;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCashierDeskActivity extends Activity{
	
	private String cardType;
	private String bankName;
	private String cardNo;
	private String isBalance;
	private String checkMemberAndBind;
	private String[] payTypeArray;
	private String platTransNo;
	private String pointRate;
	private String retPhoneNo;
	private String payServiceNo;
	private String balanceAvailable;
	private String pointAvailable;
	private String ppswstate;
	private String pushno;
	private String title;
	
	private String url="";
	private String bodyStr;
	private TextView titletv,oderTv,paySunTv;
	private TextView lastpayCardInfo;
	/**
	 * Only doRadioClick and affirmPzy read this value; every row click sets it first. The default
	 * of 4 means the common option is chosen before any click, even though no row is highlighted
	 * yet.
	 */
	private int xflag = 4; //0银联 1微信 2银行卡 3支付宝 4普通支付
	private Button payBtn;
	private ImageView unionpayIv;//银联
	private ImageView wechatIv;//微信
	private ImageView lzbankIv;//银行卡
	private ImageView alipayIv;//支付宝
	private ImageView commonpayIv;//普通支付
	private RelativeLayout unionpayRl;
	private RelativeLayout wechatRl;
	private RelativeLayout lzbankRl;
	private RelativeLayout alipayRl;
	private RelativeLayout commonpayRl;
	/**
	 * After onCreate, bundle is the launching intent's extras, changed in place. Keys written here
	 * (flag, mFromFlag, ppswstate and the WeChat fields) therefore travel to every activity
	 * started with intent.putExtras(bundle).
	 */
	private Bundle bundle,bundleUrl;
	private String outTradeNo;
	private String totalFee;
	private String flag = "";
	private String countStr;
	private boolean mFromFlag = true;
	/*  交易参数  */
	private String uuid,phoneNo,modeType;
	private int resultCode = 0;
	
	
	/*是否为游客标记*/
	private boolean touristFlag = false;
	
	/**
	 * Built when the activity is constructed, before onCreate runs. It is registered with the
	 * intent's appId in onCreate, and sendPayReq registers it again with the APP_ID the server
	 * returns.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * genPayReq fills these fields and sendPayReq sends them, so the two calls must run in that
	 * order.
	 */
	private PayReq req;
	/**
	 * Collects the string that was signed and the resulting signature as text; nothing in this
	 * class reads it back.
	 */
	private StringBuffer sb;
	private SharedPreferences sp;
	private boolean unionPayFleg;
	private boolean unionFleg;
	private boolean wechatFleg;
	private boolean alipayFleg;
	private boolean balanceFleg;
	private boolean cardFleg;
	private boolean integralFleg;
	private boolean yijiandaiFleg;
	private boolean jifenpayFleg;
	int tag1;
	
	private static final int YI_JIAN_DAI_PAY=16;
	
	/**
	 * Reads all values from the intent extras before looking up any view, because later steps such
	 * as setways need the flags. Then it adjusts flag, binds the views, and wires the listeners.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this.getApplicationContext(), "layout", "pay_activity_cashier_desk_pay"));
		Utils.addActivity(this);
		req = new PayReq();
		sb = new StringBuffer();
	
		bundle=new Bundle();
		bundle=this.getIntent().getExtras();
		// bundle must not be null here: an activity started without extras fails on this first
		// lookup.
		msgApi.registerApp(bundle.getString("appId"));
		uuid = bundle.getString("uuid");
		phoneNo = bundle.getString("phoneNo");
		modeType = bundle.getString("modeType");
		touristFlag = bundle.getBoolean("touristFlag");
		outTradeNo = bundle.getString("outTradeNo");
		totalFee = bundle.getString("totalFee");
		flag = bundle.getString("flag");
		isBalance = bundle.getString("isBalance");
		checkMemberAndBind = bundle.getString("checkMemberAndBind");
		countStr = bundle.getString("countStr");
		payTypeArray = bundle.getStringArray("payTypeArray");
		platTransNo = bundle.getString("platTransNo");
		pointRate = bundle.getString("pointRate");
		retPhoneNo = bundle.getString("retPhoneNo");
		payServiceNo = bundle.getString("payServiceNo");
		
		balanceFleg = bundle.getBoolean("balanceFleg");
		cardFleg = bundle.getBoolean("cardFleg");
		unionPayFleg = bundle.getBoolean("unionPayFleg");
		integralFleg = bundle.getBoolean("integralFleg");
		wechatFleg = bundle.getBoolean("wechatFleg");
		alipayFleg = bundle.getBoolean("alipayFleg");
		jifenpayFleg= bundle.getBoolean("jifenpayFleg");
		yijiandaiFleg= bundle.getBoolean("yijiandaiFleg");
		ppswstate= bundle.getString("ppswstate");
		// When isBalance is "0" without balanceFleg, or "1" without cardFleg, flag becomes "1" in
		// both the field and the bundle. Later activities then see the changed value.
		if(isBalance !=null){
			if(isBalance.equals("0") && !balanceFleg){
				flag="1";
				bundle.putString("flag", flag);//账户余额无
			}
			if(isBalance.equals("1") && !cardFleg){
				flag="1";
				bundle.putString("flag", flag);//积分余额无
			}	
		}
		LinearLayout goback = (LinearLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_goback_lay"));
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.cacelPayDialog(PayCashierDeskActivity.this,MResource.getIdByName(PayCashierDeskActivity.this.getApplicationContext(), "string", "pay_is_cancel")); 
			     
			}
		});
		titletv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_title_name_tx"));
		titletv.setText(MResource.getIdByName(getApplicationContext(), "string", "pay_title"));
		oderTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_orderno_tv"));//订单号
		paySunTv = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_self_pay_ordersum_tv"));//订单金额
		commonpayIv = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_commonpay_cb_iv"));//普通支付
		unionpayIv = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_unionpay_iv"));//银联
		wechatIv = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_wechat_iv"));//微信
		lzbankIv = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_lzbank_iv"));//银行卡
		alipayIv = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_alipay_iv"));//支付宝
		payBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_btn"));
		commonpayRl = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_commonpay_ll"));
		unionpayRl = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_unionpay_ll"));
		wechatRl = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_unionpay_ll1"));
		lzbankRl = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_unionpay_ll2"));
		alipayRl = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_alipay_ll"));
		lastpayCardInfo = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "pay_cashier_desk_pay_commonpay_bankname_tv"));
		resultCode = bundle.getInt("resultCode");
		// A nonzero resultCode dismisses a progress dialog that may still be open from an earlier
		// step, then shows the order number and amount.
		if(resultCode!=0){
			DownLoadDialog.dismissProgressDialog();
			countStr = bundle.getString("countStr");
			outTradeNo = bundle.getString("outTradeNo");
			totalFee = bundle.getString("totalFee");
			touristFlag = bundle.getBoolean("touristFlag");
			oderTv.setText(outTradeNo);
			paySunTv.setText(totalFee + "元");
		}
		// Shows the order number and appends the yuan unit, so a totalFee of "12.50" displays as
		// "12.50元".
		oderTv.setText(outTradeNo);
		paySunTv.setText(totalFee + "元");
		
		setways();
		
		setlisteners();
		
	}





	/**
	 * Cancels any in-flight request on the stored clients when the screen leaves the foreground.
	 * Passing true lets running requests be interrupted, so a reply does not reach a handler after
	 * the user has left.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (client_pushOrderWecat != null) {
			System.out.println("========================client_pushOrderWecat退出成功！");
            client_pushOrderWecat.cancelAllRequests(true);  
        }
		if (client_pushOrderUpp != null) {
			System.out.println("========================client_pushOrderUpp退出成功！");
			client_pushOrderUpp.cancelAllRequests(true);  
        }
	}
	/**
	 * 根据传入的参数是否支持该支付方式控制其显示隐藏
	 */
	private void setways() {
		// Only the UnionPay, WeChat and Alipay rows depend on intent flags. The bank-card and
		// common rows keep the visibility set in the layout.
		if(unionPayFleg){
			unionpayRl.setVisibility(View.VISIBLE);
		}else{
			unionpayRl.setVisibility(View.GONE);
		}
	
		if(wechatFleg){
			wechatRl.setVisibility(View.VISIBLE);
		}else{
			wechatRl.setVisibility(View.GONE);
		}

		if(alipayFleg){
			alipayRl.setVisibility(View.VISIBLE);
		}else{
			alipayRl.setVisibility(View.GONE);
		}
	}
	private void setlisteners(){
		unionpayRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each row listener stores its option code first and then redraws the indicators,
				// so doRadioClick always highlights the option just chosen.
				xflag = 0;
				Log.i("info", "xflag=0");
				doRadioClick();
			}
		});
		wechatRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				xflag = 1;
				Log.i("info", "xflag=1");
				doRadioClick();
			}
		});
		lzbankRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				xflag = 2;
				Log.i("info", "xflag=2");
				doRadioClick();
			}
		});
		alipayRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				xflag = 3;
				Log.i("info", "xflag=3");
				doRadioClick();
			}
		});
		commonpayRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				xflag = 4;
				Log.i("info", "xflag=4");
				doRadioClick();
				
			}
		});
		payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// When Utils.isFastClick reports a repeated tap, the click is dropped, so one
				// press cannot start two payment flows.
				if(!Utils.isFastClick()){	//防止快速点击
					// UnionPay, bank card and common pay require a payment password. When
					// ppswstate is "0", SetPwdActivity opens first and onActivityResult updates
					// the state. WeChat and Alipay skip this check. For example, with xflag 1 and
					// ppswstate "0", affirmPzy runs at once.
					if((xflag == 0 ||xflag == 2||xflag == 4)&&ppswstate.equals("0")){
						Intent intent =new Intent(PayCashierDeskActivity.this,SetPwdActivity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, Common.ACTIVITY_FOR_CASHIERDESK_TO_SETPAYPWD);
					}else{
						affirmPzy();
					}
				}
				
			}
		});
		
	}


	/**
	 * 确认支付方式
	 */
	protected void affirmPzy() {
		// Sends control to the flow for the current xflag. An out-of-range value does nothing.
		switch (xflag) {
		case 0:
			uPPay();
			break;
		case 1:
			wecatPay();
			break;
		case 2:
			sTBankPay();
			break;
		case 3:
			alipay();
			break;
		case 4:
			commonpay();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 普通支付
	 */
	private void commonpay(){
		// Hands the whole bundle to SelectPayWayActivity and keeps this screen on the back stack.
		Intent intent = new Intent(PayCashierDeskActivity.this,SelectPayWayActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * 微信支付
	 */
	private void wecatPay(){
		// Shows the progress dialog before the request is posted. Every outcome in WeChttpHandle
		// dismisses it, except the success-path JSONException, which only prints a trace.
		boolean wecatFlag = isWXAppInstalledAndSupported();
		if(wecatFlag){
			DownLoadDialog.showMyProgressDialog(PayCashierDeskActivity.this, "邢银e付");
			GetPushOrderReqMsg(getApplicationContext());
		}else{
			Utils.pwdErrorDialog(PayCashierDeskActivity.this, "微信客户端未安装，请选择其他支付方式!");
		}
	}
	/**
	 * 银联支付
	 */
	private void uPPay() {
		// Writes false to mFromFlag so the next activity can tell this path from sTBankPay, which
		// writes true. The bundle is shared, so the last path taken decides the value.
		bundle.putBoolean("mFromFlag", false);
		Intent intent = new Intent(PayCashierDeskActivity.this,AddUnionpayBankCardAc.class);
		intent.putExtras(bundle);
		startActivity(intent);		
	}
	/**
	 * 银行卡支付
	 */
	private void sTBankPay() {
		bundle.putBoolean("mFromFlag", true);
		Intent intent = new Intent(PayCashierDeskActivity.this,AddTheBankCardAc.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * 支付宝支付
	 */
	private void alipay(){
		// Unlike wecatPay, this makes no client-installed check before posting the Alipay request.
		DownLoadDialog.showMyProgressDialog(PayCashierDeskActivity.this, "邢银e付");
		GetAlipayOrderNoReqMsg(getApplicationContext());
	}
	
	private AsyncHttpClient client_pushOrderUpp;
	private AsyncHttpClient client_pushOrderWecat;
	private AsyncHttpClient client_pushOrderAlipayt = null;
	
	/**
	 * 判断微信客户端是否安装
	 */
	private boolean isWXAppInstalledAndSupported(){
		// Uses a fresh local IWXAPI registered with the intent's appId. It returns true only when
		// WeChat is installed and also reports support for the payment API.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);  
		msgApi.registerApp(bundle.getString("appId"));  
		boolean isPaySupported = msgApi.isWXAppInstalled()&&msgApi.isWXAppSupportAPI();
		return isPaySupported;
	}
	
	
	/**
	 * This is the msg.what tag that the Alipay worker thread sets and mHandler matches.
	 */
	private final static int SDK_PAY_FLAG = 1;
	/**
	 * Created on the thread that constructs the activity, so handleMessage runs there and can show
	 * Toasts and call finish. It maps resultStatus "9000" to success, "8000" to "bing" and
	 * anything else to "fail". It reports the state through mCallback and then always closes the
	 * screen.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// resultStatus 为“9000”代表支付成功
				String payState = "";
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayCashierDeskActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					payState = "success";
				}
				else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayCashierDeskActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						payState = "bing";
					} else {
						Toast.makeText(PayCashierDeskActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						payState = "fail";
					}
				}
				mCallback.payResult(payState);
				finish();
				break;
			}
			default:
				break;
		}
	};
};
	/**
	 * Static, and set from outside this class. The Alipay result and both "7000" branches call it
	 * directly, so it must be assigned before a payment starts.
	 */
	public static PayResultCallback mCallback;
	AlertDialog alertDialog = null;
	/**
	 * 解析生成微信客户端签名的返回报文
	 */
	JsonHttpResponseHandler WeChttpHandle = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		// Both onFailure overloads treat any transport or parse failure as a timeout: they show
		// the network dialog and close the progress dialog.
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    super.onFailure(statusCode, headers, throwable, errorResponse);
		    Log.i("onfailure====解析微信支付返回报文"+errorResponse, throwable.toString());
		    Utils.ErrorClossDialog(PayCashierDeskActivity.this,"连接超时"+"\n请检查您的网络。");
	    	DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.ErrorClossDialog(PayCashierDeskActivity.this,"连接超时"+"\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			Log.i("info", "onFinish");
		}

		// Decrypts the reply and reads pushOrderRspMsg.msgrsp. On retcode "0000", pushTranNo
		// becomes the prepay id and retshow is split on '#'. For example, "a#b#c#d#e#f" gives
		// MCH_ID=a, APP_ID=b, SW=c and API_KEY=f; the fourth and fifth fields are not read.
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			
				String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
				// 报文中含商户密钥，不输出报文内容
				Log.i("TAG", " 微信支付返回报文:");
				try {
					
					// The progress dialog closes before parsing, so a JSONException leaves no
					// spinner on screen.
					DownLoadDialog.dismissProgressDialog();
					
					JSONObject jsObject = new JSONObject(encryptStr).getJSONObject("pushOrderRspMsg").getJSONObject("msgrsp");
					String retcode = jsObject.getString("retcode");//响应码
					String retshow = jsObject.getString("retshow");//响应信息
					if("0000".equals(retcode)){
							
						String prepayId = jsObject.getString("pushTranNo");
						Log.i("TAG", "prepay_id："+prepayId);
						if(!jsObject.isNull("retshow")){							
							String[] parts = retshow.split("#");
							// With fewer than six fields, the method returns before genPayReq, and
							// no payment request is sent.
							if (parts.length < 6) {
								return;
							}
							String MCH_ID = parts[0];
							String APP_ID = parts[1];
							String SW = parts[2];
							String API_KEY = parts[5];
							
							bundle.putString("MCH_ID", MCH_ID);
							bundle.putString("APP_ID",APP_ID);
							bundle.putString("SW", SW);
							bundle.putString("API_KEY", API_KEY);
							
						}
						bundle.putString("prepayId", prepayId);
						
						// genPayReq must run after the bundle writes above, because it reads
						// APP_ID, MCH_ID, SW, prepayId and API_KEY from the bundle.
						genPayReq();
						sendPayReq();
					}else if("7000".equals(retcode)){
						mCallback.payResult("cancel");
						finish();
					}
					else{
						Utils.ToastCenter(getApplicationContext(),retshow);
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		
		}
	};
	
    //解析需要支付宝签名的参数
    @SuppressLint("ShowToast")
	JsonHttpResponseHandler AliChttpHandle = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    super.onFailure(statusCode, headers, throwable, errorResponse);
		    Log.i("onfailure====解析获取支付宝支付相关参数返回报文"+errorResponse, throwable.toString());
		    Utils.ErrorClossDialog(PayCashierDeskActivity.this,"连接超时"+"\n请检查您的网络。");
	    	DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.ErrorClossDialog(PayCashierDeskActivity.this,"连接超时"+"\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			Log.i("info", "onFinish");
		}

		// Parsing follows the WeChat handler. Here sign and alipayStr are optional: each stays
		// null when it is absent or JSON null, and both go to Alipay unchanged.
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i("TAG", " 获取支付宝支付相关参数返回报文:"+encryptStr);
				try {
			   
					DownLoadDialog.dismissProgressDialog();
					
					JSONObject jsObject = new JSONObject(encryptStr).getJSONObject("pushOrderRspMsg").getJSONObject("msgrsp");
					String retcode = jsObject.getString("retcode");//响应码
					String retshow = jsObject.getString("retshow");//响应信息
					if("0000".equals(retcode)){
						
						String sign = null;//签名
						String alipaystr = null;//需要签名的支付串
					if(!jsObject.isNull("sign")){
						 sign = jsObject.getString("sign");
					}
					if(!jsObject.isNull("alipayStr")){
						 alipaystr = jsObject.getString("alipayStr");
					}
						Alipay(sign,alipaystr);
								
					}else if("7000".equals(retcode)){
						mCallback.payResult("cancel");
						finish();
					}else{
						Utils.ToastCenter(getApplicationContext(),retshow);
					}
						
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		
		}
	};
    
    //请求支付宝需要签名的报文信息
    private void GetAlipayOrderNoReqMsg(Context context) {
	 // Builds the request from the bundle, sets a 20000 timeout and a retry setting of (1, 10000)
	 // on the client from AsyncHttpUtils.getHttpClient, and posts to Common.UPPORDERNO. Exceptions
	 // are printed only, so the progress dialog from alipay stays open if posting throws.
	 String alipayRegData = GetHeadMsg.GetAlipayOrderNoReqMsg("pushOrderReqMsg", bundle,context).toString();
	 		try {
	 			client_pushOrderAlipayt = AsyncHttpUtils.getHttpClient();
	 			client_pushOrderAlipayt.setTimeout(20000);
	 			client_pushOrderAlipayt.setMaxRetriesAndTimeout(1,10000);
	 			AsyncHttpUtils.post(context,alipayRegData,AliChttpHandle,Common.UPPORDERNO);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
     * 请求微信客户端签名的信息
     */
    private void GetPushOrderReqMsg(Context context) {
    	 // Same request path as the Alipay method, with the same timeout and retry settings, but
    	 // the client is kept in client_pushOrderWecat so onPause can cancel it.
    	 String pushRegData = GetHeadMsg.GetPushOrderReqMsg("pushOrderReqMsg", bundle,context).toString();
	 		try {
	 			client_pushOrderWecat = AsyncHttpUtils.getHttpClient();
	 			client_pushOrderWecat.setTimeout(20000);
	 			client_pushOrderWecat.setMaxRetriesAndTimeout(1,10000);
				AsyncHttpUtils.post(context,pushRegData,WeChttpHandle,Common.UPPORDERNO);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Catches the back key and shows the cancel-payment dialog. Returning true consumes the event,
	 * so the activity does not close directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.cacelPayDialog(PayCashierDeskActivity.this,MResource.getIdByName(this.getApplicationContext(), "string", "pay_is_cancel")); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 刷新支付方式的选中状态
	 */
	protected void doRadioClick() {
		// Resets all five indicators to unselected before marking the chosen one, so exactly one
		// is highlighted for values 0 to 4 and none for any other value.
		commonpayIv.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "hx_pay_unselected_img"));
		unionpayIv.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "hx_pay_unselected_img"));
		wechatIv.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "hx_pay_unselected_img"));
		lzbankIv.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "hx_pay_unselected_img"));
		alipayIv.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "hx_pay_unselected_img"));
		switch (xflag) {
		case 0:
			unionpayIv.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "hx_pay_selected_img"));
			break;
		case 1:
			wechatIv.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "hx_pay_selected_img"));
			break;
		case 2:
			lzbankIv.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "hx_pay_selected_img"));
			break;
		case 3:
			alipayIv.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "hx_pay_selected_img"));
			break;
		case 4:
			commonpayIv.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "hx_pay_selected_img"));
			break;
		default:
			break;
		}
	}
	/**
	 * Joins each pair as name=value& in list order, then appends key=<API_KEY>, hashes the bytes
	 * with MD5 and uppercases the result. Two pairs give "appid=A&noncestr=N&key=K". Reordering
	 * the list changes the signature.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(bundle.getString("API_KEY"));
		this.sb.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}

	/**
	 * Hashes 16 bytes from SecureRandom, so each request gets a new, unpredictable nonce.
	 */
	private String genNonceStr() {
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		return MD5.getMessageDigest(seed);
	}

	/**
	 * Converts milliseconds to whole seconds by integer division, so 12345 ms becomes 12.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Copies the server values from the bundle into req and adds a fresh nonce and timestamp. It
	 * then builds the sign list with names in alphabetical order, appid through timestamp, and
	 * signs it. The values in the list must match req exactly, or the signature will not cover
	 * what is sent.
	 */
	private void genPayReq() {

		req.appId = bundle.getString("APP_ID");
		req.partnerId = bundle.getString("MCH_ID");
		req.prepayId = bundle.getString("prepayId");
		req.packageValue = bundle.getString("SW");
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = genAppSign(signParams);
		sb.append("sign\n" + req.sign + "\n\n");
		Log.e("orion", signParams.toString());
	}

	/**
	 * Registers the API with the server's APP_ID, which may differ from the intent's appId used in
	 * onCreate, just before handing req to the WeChat client.
	 */
	private void sendPayReq() {
		msgApi.registerApp(bundle.getString("APP_ID"));
		msgApi.sendReq(req);
	}
	
	/**
	 * URL-encodes sign as UTF-8 and builds alipayStr&sign="<encoded>"&sign_type="RSA". For
	 * example, "x=1" with sign "ab+c" gives x=1&sign="ab%2Bc"&sign_type="RSA".
	 */
	private void Alipay(String sign, String alipaystr) {
		try {
			if (sign != null) {
				sign = URLEncoder.encode(sign, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
			final String payInfo = alipaystr + "&sign=\"" + sign+
					"\"&"+getSignType(); 

			// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The
			// result string returns to the UI thread through mHandler as an SDK_PAY_FLAG message.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(PayCashierDeskActivity.this);
					String result = alipay.pay(payInfo,true);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};			
			Thread payThread = new Thread(payRunnable);
			payThread.start();
			
	}
	
	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	 public void getSDKVersion() {
			// Shows the Alipay SDK version as a short toast.
			PayTask payTask = new PayTask(this);
			String version = payTask.getVersion();
	        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	     }


	/**
	 * This suffix is always appended after the sign in Alipay's payInfo.
	 */
	private String getSignType() {
        return "sign_type=\"RSA\"";
	}
	/**
	 * Acts only on the request and result codes for the password screen. Any pwdstate other than
	 * "1", including a missing value, becomes "0". The new value is written to both the bundle and
	 * the field, so the next pay click and later activities see it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==Common.ACTIVITY_FOR_CASHIERDESK_TO_SETPAYPWD
				&& resultCode==Common.ACTIVITY_FOR_SETPAYPWD_TO_RCASHIERDESK){
			String pwdState = "1".equals(data.getStringExtra("pwdstate")) ? "1" : "0";
			bundle.putString("ppswstate", pwdState);
			ppswstate= pwdState;
		}
	}
}
