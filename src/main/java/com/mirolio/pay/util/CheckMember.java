/*
 * Sends the member check-and-bind request for the payment cashier and turns the reply into the
 * Bundle that starts PayCashierDeskActivity. The constructor posts a request built by GetHeadMsg,
 * and CMABhttpHandle decrypts the reply and routes on its retcode. Some codes show the server's
 * message and report "fail" through PayCashierDeskActivity.mCallback; the rest go to
 * getServiceMethod. getServiceMethod pads the merchant's service string, decodes it into
 * per-method flags through judgePayWay, and copies order and member data into the shared bundle.
 * On the touristFlag-true path it calls getQurChargeTrans first, then launches the cashier
 * activity. getQurChargeTrans and parseJSON build the member's bank card list and publish it as
 * Common.list.
 */
package com.mirolio.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mirolio.pay.activity.PayCashierDeskActivity;
import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;
import com.mirolio.pay.entity.BankCardEntity;
import com.mirolio.pay.http.AsyncHttpClient;
import com.mirolio.pay.http.AsyncHttpUtils;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员验证接口
 *
 */
public class CheckMember {
	
	/**
	 * Used as the context for dialogs and as the source of the startActivity call that opens the
	 * cashier.
	 */
	private Activity activity;//当前父类页面
	/**
	 * Caller's bundle, written to in place by every step here, and finally copied into the cashier
	 * Intent's extras.
	 */
	private Bundle bundle;//传递过来的bundle
	/**
	 * Service-flag digit string from the reply's payserviceNo; padded in getServiceMethod before
	 * judgePayWay indexes into it.
	 */
	private String payServiceNo;//收银台开通的服务编号
	private String retPhoneNo;//会员绑定手机号码
	
    private String totalFee;	// 需要支付的总金额
    private String outTradeNo;	// 商户交易号
    private String ppswstate = "";	// 密码状态
    private String memberNo;	// 会员编号
    private String pointAvailable;	// 当前可用积分值
    private String isGroupPay;	// 是否允许拆单支付
    private String pointRate;	// 积分比例
    private String pointAvailabl;// 可用积分
    private String balanceAvailable;	// 可用余额
    private String bankName;	// 银行卡名称
    private String cardNo; // 银行卡号
    private String flag; // 中间页勾选的会员余额拆分支付的另一种支付方式
    private String bodyStr; // 商品信息

    
    private String isBalance; //比对接口返回的是否已绑定会员卡1、绑定 其它、不绑定
    private String payservice;// 卡服务
    private String cardName; // 卡中文名
    private String cardType; // 卡种类型
    private String mobilePhone; // 会员手机号码
    private String token; // 支付标示
    private String tokenBegin; // 标志开始
    private String tokenEnd; // 标志结尾
    private String tokentransId; // 快捷支付TOKEN
    
    /**
     * Holds the memberAccRes object of the card most recently parsed by parseJSON.
     */
    private JSONObject memberaccObj;

	private String mobile; // 用户预留手机号码
	/**
	 * Stays false until a reply routes to getServiceMethod; it is true only for the retcodes
	 * routed with pSFlag false.
	 */
	private boolean touristFlag;

	/**
	 * 判断是支持余额,快捷,银联,积分,微信,支付宝
	 */
	private boolean balanceFleg;
	private boolean integralFleg;
	private boolean cardFleg;
	private boolean wechatFleg;
	private boolean alipayFleg;
	private boolean unionFleg;
	private boolean unionPayFleg;
	
	/**
	 * Cards in the order parseJSON read them; assigned to the static Common.list once a reply with
	 * totalrecs is parsed.
	 */
	private ArrayList<BankCardEntity> list;
	
    /**
     * The constructor does the whole request: it clears any card list left in Common.list, shows
     * the progress dialog and posts to Common.CHECKMEMBERANDBIND. Field initializers run before
     * this body, so CMABhttpHandle already exists when it is passed to post.
     */
    public CheckMember(Activity activity, Bundle bundle) {
    	this.bundle=bundle;
    	this.activity =activity;
    	if(Common.list != null && Common.list.size() > 0) {
    		Common.list.clear();
    		Common.list = null;
    	}
		list = new ArrayList<BankCardEntity>();
	    DownLoadDialog.showMyProgressDialog(activity, "示例支付");
	    // The request body is this JSON object's string form, built from the incoming bundle under
	    // the key memberBindReqMsg.
	    JSONObject jsonObject= GetHeadMsg.GetcheckMemberAndBind("memberBindReqMsg",bundle,activity);
    	String header = jsonObject.toString();
		try {  	
			AsyncHttpClient client = AsyncHttpUtils.getHttpClient();
			client.setTimeout(20 * 1000);// 设置连接超时时间
		    client.setMaxRetriesAndTimeout(1, 10 * 1000);// 尝试次数及超时
			AsyncHttpUtils.post(activity, header, CMABhttpHandle, Common.CHECKMEMBERANDBIND);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Handles the member-check reply; all UI and bundle work for this request happens in these
	 * callbacks.
	 */
	JsonHttpResponseHandler CMABhttpHandle = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Each failure overload shows the timeout dialog and dismisses the progress dialog.
			Log.i("onfailure====解析会员验证返回报文" + errorResponse, throwable.toString());
			Utils.pwdErrorDialog(
					activity,
					"连接超时\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			// This overload and the String one below also report "fail" to the cashier callback
			// after the dialog.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Utils.pwdErrorDialog(
					activity,
					"连接超时\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
			PayCashierDeskActivity.mCallback.payResult("fail");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.pwdErrorDialog(
					activity,
					"连接超时\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
			PayCashierDeskActivity.mCallback.payResult("fail");
		}

		@Override
		public void onFinish() {
			super.onFinish();
			Log.i("info", "onFinish");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// The reply arrives encrypted; decrypt gives the JSON text that is parsed below.
			String value = UXUNMSGEncrypt.getInstance().decrypt(response);
			// 报文含卡号、CVN2、令牌等敏感信息，只记录长度
			Log.i("onSuccess====会员验证返回报文" + statusCode, "length=" + (value == null ? 0 : value.length()));
			// An empty or undecryptable body dismisses the progress dialog and reports failure to
			// the callback.
			if (!TextUtils.isEmpty(value)) {
				try {
                	// The progress dialog is closed before parsing, so it is gone on every branch,
                	// including a JSONException below.
                	DownLoadDialog.dismissProgressDialog();
					JSONObject json = new JSONObject(value);
					JSONObject receive = json.getJSONObject("memberBindRspMsg");
					JSONObject msgrspObj = receive.getJSONObject("msgrsp");
					String retcode = msgrspObj.getString("retcode");
					String retshow = msgrspObj.getString("retshow");
					// The raw retcode is stored under countStr for every reply that decrypts,
					// whatever branch follows.
					String countStr = retcode; 
					bundle.putString("countStr", countStr);
					// Routing on retcode: 0000, 0398, 0395, 0399, 9100, 9200, 9300 and 9994 to
					// 9997 store the code under checkMemberAndBind and take getServiceMethod with
					// pSFlag false. 9998, 9600 and 0397 take it with pSFlag true and no
					// checkMemberAndBind entry. The listed error codes show retshow and report
					// "fail". Any other code goes straight to getQurChargeTrans without opening
					// the cashier.
					if ("0000".equals(retcode) || "0398".equals(retcode)) {
						touristFlag = true;
						bundle.putString("checkMemberAndBind", retcode);
						bundle.putBoolean("touristFlag", touristFlag);
						getServiceMethod(msgrspObj, false);
					} else if ("0001".equals(retcode)) {
						Utils.pwdErrorDialog(
								activity,retshow);
						PayCashierDeskActivity.mCallback.payResult("fail");
					} else if ("0002".equals(retcode)) {
						Utils.pwdErrorDialog(
								activity,retshow);
						PayCashierDeskActivity.mCallback.payResult("fail");
					} else if ("2441".equals(retcode)) {
						Utils.pwdErrorDialog(
								activity,retshow);
						PayCashierDeskActivity.mCallback.payResult("fail");
					} else if ("0392".equals(retcode)) {
						Utils.pwdErrorDialog(
								activity,retshow);
						PayCashierDeskActivity.mCallback.payResult("fail");
					} else if ("3808".equals(retcode)) {
						Utils.pwdErrorDialog(
								activity,retshow);
						PayCashierDeskActivity.mCallback.payResult("fail");
					} else if ("3809".equals(retcode)) {
						Utils.pwdErrorDialog(
								activity,retshow);
						PayCashierDeskActivity.mCallback.payResult("fail");
					} else if ("9990".equals(retcode)) {
						Utils.pwdErrorDialog(
								activity,retshow);
						PayCashierDeskActivity.mCallback.payResult("fail");
					} else if ("9111".equals(retcode)) {
						Utils.pwdErrorDialog(
								activity,retshow);
						PayCashierDeskActivity.mCallback.payResult("fail");
					} else if ("9999".equals(retcode)) {
						Utils.pwdErrorDialog(
								activity,retshow);
						PayCashierDeskActivity.mCallback.payResult("fail");
					} else if ("9996".equals(retcode)) {
	                    touristFlag = true;
	                    bundle.putString("checkMemberAndBind", retcode);
	                    bundle.putBoolean("touristFlag", touristFlag);
						getServiceMethod(msgrspObj, false);
					} else if ("9995".equals(retcode)) {
	                    touristFlag = true;
	                    bundle.putString("checkMemberAndBind", retcode);
	                    bundle.putBoolean("touristFlag", touristFlag);
						getServiceMethod(msgrspObj, false);
					} else if ("9994".equals(retcode)) {
	                    touristFlag = true;
	                    bundle.putString("checkMemberAndBind", retcode);
	                    bundle.putBoolean("touristFlag", touristFlag);
						getServiceMethod(msgrspObj, false);
					} else if ("9998".equals(retcode)) {
	                    // For these codes the order fields are read in getServiceMethod itself,
	                    // not in getQurChargeTrans.
	                    touristFlag = false;
	                    bundle.putBoolean("touristFlag", touristFlag);
						getServiceMethod(msgrspObj, true);
					} else if ("9600".equals(retcode)) {
	                    touristFlag = false;
	                    bundle.putBoolean("touristFlag", touristFlag);
						getServiceMethod(msgrspObj, true);
					} else if ("0397".equals(retcode)) {
	                    touristFlag = false;
	                    bundle.putBoolean("touristFlag", touristFlag);
					    getServiceMethod(msgrspObj, true);
					} else if ("9997".equals(retcode)) {
	                    touristFlag = true;
	                    bundle.putString("checkMemberAndBind", retcode);
	                    bundle.putBoolean("touristFlag", touristFlag);
						getServiceMethod(msgrspObj, false);
					} else if ("9100".equals(retcode)) {
	                    touristFlag = true;
	                    bundle.putString("checkMemberAndBind", retcode);
	                    bundle.putBoolean("touristFlag", touristFlag);
						getServiceMethod(msgrspObj, false);
					} else if ("9200".equals(retcode)) {
	                    touristFlag = true;
	                    bundle.putString("checkMemberAndBind", retcode);
	                    bundle.putBoolean("touristFlag", touristFlag);
						getServiceMethod(msgrspObj, false);
					} else if ("9300".equals(retcode)) {
	                    touristFlag = true;
	                    bundle.putString("checkMemberAndBind", retcode);
	                    bundle.putBoolean("touristFlag", touristFlag);
					    getServiceMethod(msgrspObj, false);
					} else if ("0395".equals(retcode)) {
	                    touristFlag = true;
	                    bundle.putString("checkMemberAndBind", retcode);
	                    bundle.putBoolean("touristFlag", touristFlag);
					    getServiceMethod(msgrspObj, false);
					} else if ("0399".equals(retcode)) {
						touristFlag = true;
						bundle.putString("checkMemberAndBind", retcode);
						bundle.putBoolean("touristFlag", touristFlag);
						getServiceMethod(msgrspObj, false);
					} else if ("9011".equals(retcode)) {
						Utils.pwdErrorDialog(
								activity,retshow);
						PayCashierDeskActivity.mCallback.payResult("fail");
					} else {
                    	DownLoadDialog.dismissProgressDialog();
						getQurChargeTrans(msgrspObj);
					}
					// Written again after every branch, so error codes also leave touristFlag in
					// the bundle with its current value.
					bundle.putBoolean("touristFlag", touristFlag);
				} catch (JSONException e) {
					// A missing required key ends handling here with only a stack trace. The
					// progress dialog was already dismissed above.
					e.printStackTrace();
				}
			} else {
				DownLoadDialog.dismissProgressDialog();
				Utils.pwdErrorDialog(
						activity,
						"连接超时\n请检查您的网络。");
				PayCashierDeskActivity.mCallback.payResult("fail");
			}
		}

		// 解析支付方式、赋值
		private void getServiceMethod(JSONObject msgrspObj, boolean pSFlag) throws JSONException {
			if (!msgrspObj.isNull("payserviceNo")) {
				payServiceNo = msgrspObj.getString("payserviceNo");
				if (!msgrspObj.isNull("retPhoneNo")) {
					retPhoneNo = msgrspObj.getString("retPhoneNo");
					}
				if (!msgrspObj.isNull("pointRate")) {
					pointRate = msgrspObj.getString("pointRate");
					bundle.putString("pointRate", pointRate);
				}
				if (!msgrspObj.isNull("pointAvailabl")) {
					pointAvailabl = msgrspObj.getString("pointAvailabl");
					bundle.putString("pointAvailabl", pointAvailabl);
				}
				// retPhoneNo keeps its earlier value, or null, when the reply has no retPhoneNo,
				// and that value is still written under phoneNo.
				bundle.putString("phoneNo", retPhoneNo);
				bundle.putString("payServiceNo", payServiceNo);
				if (pSFlag) {
					String totalFee = msgrspObj.getString("total_fee");
					String outTradeNo = msgrspObj.getString("out_trade_no");
					String bodyStr = msgrspObj.getString("body");
					String ppswstate = "";
					if (!msgrspObj.isNull("ppswstate")) {
					 ppswstate = msgrspObj.getString("ppswstate");
					}// "0" 没有设置过密码 "1" 设置过密码
					String memberNo = "";
					if (!msgrspObj.isNull("memberNo")) {
						memberNo = msgrspObj.getString("memberNo");
					}
					// These keys are written again by getQurChargeTrans only on the pSFlag false
					// path.
					bundle.putString("totalFee", totalFee);
					bundle.putString("outTradeNo", outTradeNo);
					bundle.putString("bodyStr", bodyStr);
					bundle.putString("ppswstate", ppswstate);
					bundle.putString("memberNo", memberNo);
				}
				Log.i("info", "==补填前：===payServiceNo===" + payServiceNo);
				// judgePayWay reads index 15, so short strings get '0' flags appended. Example: a
				// 12-character string gains 8 zeros to reach 20. Strings of 17 to 19 characters
				// are left as they are, still long enough.
				if (payServiceNo.length() < 17) {
					for (int i = payServiceNo.length(); i < 20; i++) {
						payServiceNo = payServiceNo + "0";
					}
					Log.i("info", "==补填后：===payServiceNo===" + payServiceNo);
				}
				
				// judgePayWay and getQurChargeTrans must finish before putExtras below. putExtras
				// copies the bundle's current entries, so later writes would not reach the
				// cashier.
				if(pSFlag){
					judgePayWay(payServiceNo);
				}else{
					judgePayWay(payServiceNo);
					getQurChargeTrans(msgrspObj);
				}
				Intent intent=new Intent();
				intent.setClass(activity, PayCashierDeskActivity.class);
				// Read from the bundle the caller supplied; this handler never writes platTransNo.
				platTransNo=bundle.getString("platTransNo");
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				Utils.pwdErrorDialog(activity,"该商户不支持任何支付方式！");
				PayCashierDeskActivity.mCallback.payResult("fail");
			}
		}
	};
	private String platTransNo;
	
	/**
	 * 判断是支持余额,快捷,银联,积分,微信,支付宝
	 */
	private void judgePayWay(String payServiceNo2) {
		int [] servicePay = new int [payServiceNo.length()];
		
		for (int i = 0; i < payServiceNo.length(); i++) {
			// Subtracting 48, the code of '0', turns a digit character into its value. Example:
			// '1' gives 1, and any character other than '1' makes its flag false.
			servicePay[i] = payServiceNo.charAt(i) - 48;
		}
			if (1 == servicePay[0]) {
				balanceFleg = true;
			} else {
				balanceFleg = true;
			}
			if (1 == servicePay[1]) {
				cardFleg = true;
			} else {
				cardFleg = false;
			}
			if (1 == servicePay[5]) {
				unionPayFleg = true;
			} else {
				unionPayFleg = false;
			}
			
			if (1 == servicePay[6]) {
				integralFleg = true;
			} else {
				integralFleg = false;
			}
			
			if (1 == servicePay[14]) {
				wechatFleg = true;
			} else {
				wechatFleg = false;
			}
			if (1 == servicePay[15]) {
				alipayFleg = true;
			} else {
				alipayFleg = false;
			}
			
		// Each flag is put in the bundle under its own field name for the cashier screen.
		bundle.putBoolean("balanceFleg", balanceFleg);
		bundle.putBoolean("cardFleg", cardFleg);
		bundle.putBoolean("unionPayFleg", unionPayFleg);
		bundle.putBoolean("integralFleg", integralFleg);
		bundle.putBoolean("wechatFleg", wechatFleg);
		bundle.putBoolean("alipayFleg", alipayFleg);
		
	}

	/**
	 * Copies order, member, balance and bound-card data from the reply into the bundle, and builds
	 * the card list when the reply has totalrecs. total_fee, out_trade_no and body are required.
	 * Optional keys keep the fields' earlier values when absent. A JSONException stops the method
	 * and skips every put after it.
	 */
	protected void getQurChargeTrans(JSONObject msgrspObj) {
		try {
		      totalFee = msgrspObj.getString("total_fee");
		      outTradeNo = msgrspObj.getString("out_trade_no");
		      if(!msgrspObj.isNull("ppswstate")){
		        ppswstate = msgrspObj.getString("ppswstate");
		      }// "0" 没有设置过密码 "1" 设置过密码
		      if(!msgrspObj.isNull("memberNo")){
		        memberNo = msgrspObj.getString("memberNo");
		      }
		      if(!msgrspObj.isNull("pointAvailable")){
		        pointAvailable = msgrspObj.getString("pointAvailable");
		      }
		      if(!msgrspObj.isNull("balanceAvailable")){
		        balanceAvailable = msgrspObj.getString("balanceAvailable");
		      }
		      if(!msgrspObj.isNull("isGroupPay")){
		        isGroupPay = msgrspObj.getString("isGroupPay");
		      }
		      if(!msgrspObj.isNull("flag")){
		         flag = msgrspObj.getString("flag");
		      }
		      if(!msgrspObj.isNull("isBalance")){
		      	isBalance = msgrspObj.getString("isBalance");
		      }
		      bodyStr = msgrspObj.getString("body"); 
		      
		      if(!msgrspObj.isNull("memberNo")){
		    	  // getInt accepts a numeric string. A non-numeric memberNo throws and skips the
		    	  // remaining puts, while an absent one gives buyerId 0.
		    	  int memberno = msgrspObj.getInt("memberNo");
		    	  bundle.putInt("buyerId", memberno);
		    	} else {
		    		bundle.putInt("buyerId",0);
		    	}
				bundle.putString("isGroupPay", isGroupPay);
				bundle.putString("totalFee", totalFee);
				bundle.putString("outTradeNo", outTradeNo);
				bundle.putString("pointAvailable", pointAvailable);
				bundle.putString("balanceAvailable", balanceAvailable);
				bundle.putString("flag", flag);
				bundle.putString("isBalance", isBalance);
				bundle.putString("bodyStr", bodyStr);
				bundle.putString("ppswstate", ppswstate);
				bundle.putString("memberNo", memberNo);
		      
		      // Member identity and card data are read only when the reply carries totalrecs.
		      if(!msgrspObj.isNull("totalrecs")){
		        String totalrecs = msgrspObj.getString("totalrecs");
		        String memberName = "";
		        if(!msgrspObj.isNull("memberName")){
		          memberName = msgrspObj.getString("memberName");
		        }
		        bundle.putString("memberName", memberName);
		        String idNo = "";
		        // checkFlag records only whether the reply carried idNo; an absent idNo still puts
		        // an empty string.
		        boolean checkFlag = false;
		        if(!msgrspObj.isNull("idNo")){
		          idNo = msgrspObj.getString("idNo");
		          checkFlag = true;
		        }
		        bundle.putString("idNo", idNo);
		        bundle.putBoolean("checkFlag", checkFlag);
		        String phoneNom = "";
		        if(!msgrspObj.isNull("phoneNo")){
		          phoneNom = msgrspObj.getString("phoneNo");
		        }
		        bundle.putString("phoneNom", phoneNom);
		        // isBalance "1" marks a bound card. Its cardNo and bankName are then required, and
		        // the other card fields are optional.
		        if("1".equals(isBalance)){
		        	cardNo = msgrspObj.getString("cardNo"); 
		        	bankName = msgrspObj.getString("bankName");
			    if(!msgrspObj.isNull("cardName")){
		        	cardName = msgrspObj.getString("cardName");
			     }
			    if(!msgrspObj.isNull("cardType")){
		        	cardType = msgrspObj.getString("cardType");
			     }
			    if(!msgrspObj.isNull("mobilePhone")){
		        	mobilePhone = msgrspObj.getString("mobilePhone");
			     }else{
			    	 // A bound card without mobilePhone overrides the flag value put above with
			    	 // "1".
			    	 bundle.putString("flag", "1");
			     }
		        bundle.putString("cardNo", cardNo);
		        bundle.putString("bankName", bankName);
		        bundle.putString("cardName", cardName);
		        bundle.putString("cardType", cardType);
		        bundle.putString("mobilePhone", mobilePhone);
		        }
		       // totalrecs "0" adds no cards. "1" means memberBankInfoList is a single object, and
		       // any other count means it is an array parsed in order.
		       if(!"0".equals(totalrecs)){	
		        if ("1".equals(totalrecs)) {
			          JSONObject strObj = msgrspObj.getJSONObject("memberAccList").getJSONObject("memberBankInfoList");
			          parseJSON(strObj);
			    } else {
			          JSONArray acclist = msgrspObj.getJSONObject("memberAccList").getJSONArray("memberBankInfoList");
			          for(int i=0;i<acclist.length();i++){
			            JSONObject strObj = acclist.getJSONObject(i);
			            parseJSON(strObj);
			          }
			      }
				}
		    // Publishes this instance's list through the static Common.list, which the constructor
		    // of the next CheckMember clears.
		    Common.list = list;
		  }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one BankCardEntity from a memberBankInfoList entry and appends it to list.
	 * memberAccRes and its cardtype, seqid, isdefault, status, idtype, memberno, isquickpay,
	 * openbankno, accountno, bankcode and acctype are required. If one is missing, the exception
	 * is caught here and only this card is left out; other cards in the array are still parsed.
	 */
	protected void parseJSON(JSONObject strObj) {
		try {
			String expired = "";
			String cvn2 = "";
			String cardName ="";
			BankCardEntity entity = new BankCardEntity();
	        // payservice is a class field, so a card lacking it inherits the previous card's
	        // value instead of staying empty.
	        if (!strObj.isNull("bankName")) {
	          bankName = strObj.getString("bankName");
	        } else {
	          // A placeholder bank name is used when the entry has none; it also overwrites the
	          // bankName field.
	          bankName = "**银行";
	        }
	        if (!strObj.isNull("cardName")) {
	          cardName = strObj.getString("cardName");
	        }
	        memberaccObj = strObj.getJSONObject("memberAccRes");
	        String cardtype = memberaccObj.getString("cardtype");
	        int seqid = memberaccObj.getInt("seqid");
	        if (!memberaccObj.isNull("expired")) {
	          expired = memberaccObj.getString("expired");
	        }
	        String isdefault = memberaccObj.getString("isdefault");
	        String status = memberaccObj.getString("status");
	        String idtype = memberaccObj.getString("idtype");
	        int memberno = memberaccObj.getInt("memberno");
	        String isquickpay = memberaccObj.getString("isquickpay");
	        String openbankno = memberaccObj.getString("openbankno");
	        String accountno = memberaccObj.getString("accountno");
	        if (!memberaccObj.isNull("cvn2")) {
	          cvn2 = memberaccObj.getString("cvn2");
	        }
	        // mobile and the four token fields are reset to null before each card, so an absent
	        // value stays null instead of carrying over from the previous card.
	        mobile = null;
	        if (!memberaccObj.isNull("mobile")) {
	          mobile = memberaccObj.getString("mobile");
	        }
	        String bankcode = memberaccObj.getString("bankcode");
	        String acctype = memberaccObj.getString("acctype");
	        if (!memberaccObj.isNull("payservice")) {
	          payservice = memberaccObj.getString("payservice");
	        }
	        token = null;
	        tokenBegin = null;
	        tokenEnd = null;
	        tokentransId = null;
	        if (!memberaccObj.isNull("token")) {
	          token = memberaccObj.getString("token");
	        }
	        if (!memberaccObj.isNull("tokenBegin")) {
	          tokenBegin = memberaccObj.getString("tokenBegin");
	        }
	        if (!memberaccObj.isNull("tokenEnd")) {
	          tokenEnd = memberaccObj.getString("tokenEnd");
	        }
	        if (!memberaccObj.isNull("tokentransId")) {
	          tokentransId = memberaccObj.getString("tokentransId");
	        }
	        entity.setCardName(cardName);
	        entity.setBankName(bankName);
	        entity.setCardtype(cardtype);
	        entity.setSeqid(seqid);
	        entity.setExpired(expired);
	        entity.setIsdefault(isdefault);
	        entity.setStatus(status);
	        entity.setIdtype(idtype);
	        entity.setMemberno(memberno);
	        entity.setIsquickpay(isquickpay);
	        entity.setOpenbankno(openbankno);
	        entity.setAccountno(accountno);
	        entity.setCvn2(cvn2);
	        entity.setBankcode(bankcode);
	        entity.setAcctype(acctype);
	        entity.setMobile(mobile);
	        entity.setPayservice(payservice);
	        entity.setToken(token);
	        entity.setTokenBegin(tokenBegin);
	        entity.setTokenEnd(tokenEnd);
	        entity.setTokentransId(tokentransId);
	        list.add(entity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
