/*
 * Builds the JSON request messages the payment client sends, with one static builder per service.
 * Each builder reads named values from an Android Bundle and combines them with fixed flags into a
 * body object. It then passes that body to getHead, which wraps it as {servicename: {msghead,
 * msgreq}} with a header that carries the service name and a time field. The builders share no
 * state, and the only ordering needed is that the Bundle already holds the keys a builder reads.
 * If a JSONException occurs, it is printed and the builder returns an empty object rather than
 * null.
 */
package com.mirolio.pay.http;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mirolio.pay.entity.BankCardEntity;
import com.mirolio.pay.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHeadMsg {
	/**
	 * Log tag built from the class name, so it follows a rename of the class.
	 */
	private static final String TAG = GetHeadMsg.class.getSimpleName();

	/**
	 * 获取本行易付流水号请求报文
	 */
	public static JSONObject GetCommonOrderNoReqMsg(String ordernoList,
			String servicename, Bundle bundle, Context mContext) {
		// getString returns null when a key is absent, and org.json put removes the key when given
		// null. So a bundle without outTradeNo yields a body with no outTradeNo entry at all.
		String outTradeNo = bundle.getString("outTradeNo");
		String totalFee = bundle.getString("totalFee");
		String pointRate = bundle.getString("pointRate");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			// Every field except outTradeNo, totalFee and pointRate is a fixed literal, so only
			// those three values change from one call to the next.
			requestOb.put("partner", "1234567890");
			requestOb.put("outTradeNo", outTradeNo);// 商家订单号
			requestOb.put("subject", "milk");
			requestOb.put("body", "商品描述");
			requestOb.put("buyerId", "46911");
			requestOb.put("totalFee", totalFee);
			requestOb.put("feeType", "1");
			requestOb.put("spbillCreateIp", "2");
			requestOb.put("timeStart", "");
			requestOb.put("timeExpire", "");
			requestOb.put("attach", "1");
			requestOb.put("notifyUrl", "http://www.baidu.com");
			requestOb.put("deliveryaddr", "");
			requestOb.put("tradeMode", "0001");
			requestOb.put("orderFrom", "moble");
			requestOb.put("pointRate", pointRate);
			requestOb.put("subpartner", "1234567891");
			// getHead nests requestOb under msgreq and returns the envelope keyed by servicename,
			// which replaces the empty requestparam. If an exception is thrown before this line,
			// the empty object is returned instead.
			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		// Logs the whole envelope, including every body field, at info level.
		Log.i("TAG", "本行易付流水号请求报文：" + requestparam);

		return requestparam;
	}

	/**
	 * Body for the member check and bind service. It holds the identity values from the bundle
	 * plus password, code and token fields that this service always sends blank.
	 */
	public static JSONObject GetcheckMemberAndBind(String servicename,
			Bundle bundle, Context mContext) {
		// The bundle key is platTransNo but the body key is plateTransNo. The two names are
		// matched separately, so keep each spelling exactly as written.
		String plateTransNo = bundle.getString("platTransNo");
		String phoneNo = bundle.getString("phoneNo");
		String UUID = bundle.getString("uuid");
		String memberNo = bundle.getString("memberNo");
		String pointRate = bundle.getString("pointRate");
		String bindMemberNo = bundle.getString("bindMemberNo");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("plateTransNo", plateTransNo);
			requestOb.put("uuid", UUID);
			requestOb.put("phoneNo", phoneNo);
			requestOb.put("memberNo", memberNo);
			// From here to seqid, each field is always sent as an empty string, so the keys are
			// present in the body rather than omitted.
			requestOb.put("loginpass", "");
			requestOb.put("msgCode", "");
			requestOb.put("oprate", "");
			requestOb.put("payType", "");
			requestOb.put("paypass", "");
			requestOb.put("pointService", "");
			requestOb.put("seqToken", "");
			requestOb.put("seqid", "");
			// pointRate travels under the snake_case key point_rate here, unlike the camelCase
			// pointRate sent by GetCommonOrderNoReqMsg.
			requestOb.put("point_rate", pointRate);
			requestOb.put("bindMemberNo", bindMemberNo);

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("TAG", "测试会员验证请求报文：" + servicename);
		return requestparam;
	}

	/**
	 * Builds the new-member registration body. The phone number is taken from one of two bundle
	 * keys, depending on the earlier check result.
	 */
	public static JSONObject GetregisterNewMember(String servicename,
			Bundle bundle, Context mContext) {
		String loginPwd = bundle.getString("loginpass");
		String IsLogin = bundle.getString("checkMemberAndBind");
		String mobileNo;
		// Only the exact string 9997 under checkMemberAndBind selects phoneNo. Any other value,
		// including a missing key, falls back to phone. Example: checkMemberAndBind=9997,
		// phoneNo=A, phone=B sends phoneNo=A; checkMemberAndBind=0 sends phoneNo=B.
		if ("9997".equals(IsLogin)) {
			mobileNo = bundle.getString("phoneNo");
		} else {
			mobileNo = bundle.getString("phone");
		}

		String payPwd = bundle.getString("paypass");
		String msgCode = bundle.getString("msgCode");
		String plateTransNo = bundle.getString("platTransNo");
		String seqToken = bundle.getString("seqToken");
		String seqid = bundle.getString("seqid");
		String UUID = bundle.getString("uuid");
		String keyId = bundle.getString("keyId");
		
		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			// loginpass is always sent as an empty string in registration.
			requestOb.put("loginpass", "");
			requestOb.put("paypass", payPwd);// 付款密码
			requestOb.put("phoneNo", mobileNo);// 手机号码
			requestOb.put("plateTransNo", plateTransNo);// 平台交易流水号
			requestOb.put("msgCode", msgCode);
			requestOb.put("seqToken", seqToken);// 银行卡MsgCode短信验证流水号
			requestOb.put("payType", "0001");// 支付方式标识
			requestOb.put("uuid", UUID);
			requestOb.put("pointService", "0001");// 是否开通积分服务标识
			requestOb.put("seqid", seqid);
			// pwdtype is fixed to 3 and sent together with keyId. Every builder here that sends
			// keyId also sends pwdtype 3.
			requestOb.put("pwdtype", "3");
			requestOb.put("keyId", keyId);

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("TAG", "注册新会员：" + servicename);

		return requestparam;
	}

	/**
	 * Builds the set-pay-password body from paypass, phoneNo and memberNo, with oprate fixed to
	 * 0002.
	 */
	public static JSONObject GetSetMemberInfo(String servicename,
			Bundle bundle, Context mContext) {
		String payPwd1 = bundle.getString("paypass");
		String phoneNo1 = bundle.getString("phoneNo");
		String memberNo1 = bundle.getString("memberNo");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("paypass", payPwd1);
			requestOb.put("phoneNo", phoneNo1);
			requestOb.put("memberNo", memberNo1);
			requestOb.put("oprate", "0002"); //// 操作标识：0001-重置登录密码，0002-重置支付密码

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "--设置密码：" + servicename);

		return requestparam;
	}

	/**
	 * Same four fields as GetSetMemberInfo. The one difference is that the phone number is read
	 * from the bundle key phone rather than phoneNo.
	 */
	public static JSONObject GetupdateMemberInfo(String servicename,
			Bundle bundle, Context mContext) {
		String payPwd2 = bundle.getString("paypass");
		String phoneNo2 = bundle.getString("phone");
		String memberNo2 = bundle.getString("memberNo");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("paypass", payPwd2);
			requestOb.put("phoneNo", phoneNo2);
			requestOb.put("memberNo", memberNo2);
			requestOb.put("oprate", "0002"); // 操作标识：0001-重置登录密码，0002-重置支付密码

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "--重置密码：" + servicename);

		return requestparam;
	}

	public static JSONObject GetcheckLoginPwd(String servicename,
			Bundle bundle, Context mContext) {
		// 验证登录密码或支付密码
		String loginPwd3 = bundle.getString("loginpass");
		// The single bundle value read from loginpass becomes either the login password or the pay
		// password, chosen by loginTag. The body never carries both.
		String UUID3 = bundle.getString("uuid");
		String phoneNo3 = bundle.getString("phoneNo");
		String loginTag = bundle.getString("loginTag");
		String plateTransNo = bundle.getString("platTransNo");
		String keyId = bundle.getString("keyId");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			// Only a loginTag equal to 1 routes the value to loginpass; 0, any other string, or a
			// missing tag routes it to paypass. Example: loginTag=0 sends paypass plus loginTag=0.
			// A missing tag also drops loginTag itself from the body, because put with null
			// removes the key.
			if ("1".equals(loginTag)) {
				requestOb.put("loginpass", loginPwd3);
			} else { // 支付密码
				requestOb.put("paypass", loginPwd3);
			}
			requestOb.put("plateTransNo", plateTransNo);
			requestOb.put("phoneNo", phoneNo3);
			requestOb.put("oprate", "");
			requestOb.put("uuid", UUID3);
			requestOb.put("loginTag", loginTag);			
			requestOb.put("pwdtype", "3");
			requestOb.put("keyId", keyId);

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "校验登录密码：" + servicename);
		return requestparam;
	}

	public static JSONObject GetQurChargeTrans(String servicename,
			Bundle bundle, Context mContext) {
		// Single-transaction query body. The platform serial number is sent as paytransno, and
		// systransno is always blank.
		String paytransno = bundle.getString("platTransNo");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("paytransno", paytransno);// 平台流水号
			// 从银行或中间方支付公司得到的流水号
			requestOb.put("systransno", "");

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "测试单笔流水查询请求报文：" + requestparam);

		return requestparam;
	}

	public static JSONObject GetPasswordKeyReqMsg(String servicename,
			Bundle bundle, Context mContext) {

		// The body holds only isLogin, fixed at 0, so it is identical on every call. Only the
		// header's servicename and time field change.
		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("isLogin", "0");
			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "获取密码因子请求报文：" + requestparam);
		return requestparam;

	}

	public static JSONObject GetUPPOrderNoReqMsg(String servicename, Bundle bundle, Context mContext) {
		// Push-order body keyed by platTransNo with pushType 0001. GetPushOrderReqMsg and
		// GetAlipayOrderNoReqMsg use the same key with pushType 0002 and 0003 respectively.
		String plateTransNo = bundle.getString("platTransNo");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("platTransNo", plateTransNo);
			requestOb.put("pushType", "0001");
			requestOb.put("spbillCreateIp", "2");
            requestparam = getHead(requestOb, servicename, mContext, bundle);
	 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "测试银联报文三维流水请求报文：" + requestparam);

		return requestparam;
	}

	// 本行短信码认证支付
	public static JSONObject GetCheckCardReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// Here the SMS token is read from the bundle key seqToken. GetCheckCardCommPayReqMsg reads
		// the same field from token.
		String plateTransNo = bundle.getString("platTransNo");
		String token = bundle.getString("seqToken");
		String seqid = bundle.getString("seqid");
		String editCode = bundle.getString("msgCode");
		String isUsedPay = bundle.getString("isUsedPay");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("platTransNo", plateTransNo);// 平台交易
			// payType and pointService are both fixed to 0001 for this service.
			requestOb.put("payType", "0001");// 支付方式
			requestOb.put("seqToken", token);
			requestOb.put("seqid", seqid);
			requestOb.put("msgCode", editCode);
			requestOb.put("isUsedPay", isUsedPay);
			requestOb.put("pointService", "0001");

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "--本行短信码认证支付请求报文：" + servicename);

		return requestparam;
	}

	// 常用支付
	public static JSONObject GetCheckCardCommPayReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// getSerializable returns null when mEntity is absent. The cast throws ClassCastException
		// if a different type was stored under that key.
		BankCardEntity bce = (BankCardEntity) bundle.getSerializable("mEntity");

		String plateTransNo = bundle.getString("platTransNo");
		// The SMS serial token comes from the bundle key token but is sent as seqToken.
		String seqToken4 = bundle.getString("token");// 银行卡MsgCode短信验证流水号
		String seqid4 = bundle.getString("seqid");
		String msgCode4 = bundle.getString("msgCode");
		String payPwd4 = bundle.getString("payPwd");// 支付密码
		// getInt yields 0 when buyerId is absent, so the body then carries buyerId 0 instead of
		// leaving the key out. balance works the same way with getDouble, defaulting to 0.0.
		int buyerId = bundle.getInt("buyerId"); // 会员流水号
		//本机IP
		String localIp = Utils.getLocalIpAddress() ;
		String group_pay = bundle.getString("group_pay");
		double balance4 = bundle.getDouble("balance"); // 余额
		String payTotalPoint4 = bundle.getString("integralAmount"); // 积分
		String isCheckMsgCode = bundle.getString("isCheckMsgCode");
		String isUsedPay = bundle.getString("isUsedPay");
		String cardNo = "";
		String accType = "";
		// Card number and account type stay empty strings unless a card entity was supplied.
		// Example: with no mEntity, the body sends cardNo and accType as empty strings.
		if (null != bce && !("").equals(bce)) {
			cardNo = bce.getAccountno();
			accType = bce.getAcctype();
		}

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("platTransNo", plateTransNo);
			requestOb.put("payType", "");
			requestOb.put("seqToken", seqToken4);
			requestOb.put("seqid", seqid4);
			requestOb.put("msgCode", msgCode4);
			requestOb.put("password", payPwd4);// 支付密码
			requestOb.put("pointService", "0001");
			requestOb.put("buyerId", buyerId); // 会员流水号
			requestOb.put("spbillCreateIp", localIp);
			requestOb.put("group_pay", group_pay); // 集团支付
			// put with a double throws JSONException for NaN or infinity. That lands in the catch
			// below and leaves the returned object empty.
			requestOb.put("balance", balance4); // 余额
			requestOb.put("payTotalPoint", payTotalPoint4); // 积分

			requestOb.put("isCheckMsgCode", isCheckMsgCode);
			requestOb.put("cardNo", cardNo);
			requestOb.put("isUsedPay", isUsedPay);
			requestOb.put("accType", accType);
			requestOb.put("userCardSeqId", "");

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "--常用支付请求报文：" + servicename);

		return requestparam;
	}

	// 本行快付用户信息验证
	public static JSONObject GetSendCodeFlagReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// Card-holder verification body. Card type and request way come from the bundle here,
		// whereas GetSendCodeReqMsg fixes both to 0.
		String plateTransNo = bundle.getString("platTransNo");
		Log.i("TAG", "本行快付用户信息认证请求报文platTransNo：" + plateTransNo);
		String idCard = bundle.getString("idCard");
		String phone5 = bundle.getString("phone");
		String bankno = bundle.getString("bankno");
		String name5 = bundle.getString("name");
		String payService = bundle.getString("reqWay");
		String cardtype = bundle.getString("cardType");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("platTransNo", plateTransNo);

			// token and memberNo are always blank in this variant.
			requestOb.put("token", "");
			requestOb.put("memberNo", "");
			requestOb.put("cardtype", cardtype);
			requestOb.put("reqWay", payService);
			requestOb.put("idCard", idCard);
			requestOb.put("phone", phone5);
			// The card number is read from bankno and sent as accountNo.
			requestOb.put("accountNo", bankno);
			requestOb.put("name", name5);

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "本行快付用户信息认证请求报文：" + servicename);

		return requestparam;
	}

	// 常用支付绑卡获取验证码
	public static JSONObject GetSendCodeCommBoundReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// Bind-card code request. The body's cvn2 and expireTime are sent as empty strings
		// regardless of what the bundle holds.
		String idNo1 = bundle.getString("idCard");// 证件号码
		String phoneNo1 = bundle.getString("phone");// 手机号码
		String memberNo1 = bundle.getString("memberNo");// 电子会员号
		String accountNo1 = bundle.getString("bankno");// 银行卡号
		String name1 = bundle.getString("name");// 账户名称
		String cvn1 = bundle.getString("cvn2");// CVV2（信用卡背后的三个数）
		String expireTime1 = bundle.getString("expireTime");// 有效期

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("memberNo", memberNo1);
			requestOb.put("phoneNo", phoneNo1);
			requestOb.put("idNo", idNo1);
			requestOb.put("accountNo", accountNo1);
			requestOb.put("name", name1);
			requestOb.put("cvn2", "");
			requestOb.put("expireTime", "");

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "--常用支付绑卡获得验证码请求报文：" + servicename);

		return requestparam;
	}

	// 常用支付绑卡校验验证码
	public static JSONObject GetCheckCodeCommBoundReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// The bundle key is seqId with a capital I, unlike the seqid key the payment builders
		// read. The code is sent as code rather than msgCode.
		String seqid = bundle.getString("seqId");
		String code = bundle.getString("msgCode");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("code", code);
			requestOb.put("seqId", seqid);

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "--常用支付绑卡校验验证码请求报文：" + servicename);

		return requestparam;
	}

	// 本行忘记密码短信验证码请求
	public static JSONObject GetSendCodeForgetPwdReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// Same fields as GetSendCodeCommBoundReqMsg, plus isBind fixed at 1.
		String idNo1 = bundle.getString("idCard");// 证件号码
		String phoneNo1 = bundle.getString("phone");// 手机号码
		String memberNo1 = bundle.getString("memberNo");// 电子会员号
		String accountNo1 = bundle.getString("bankno");// 银行卡号
		String name1 = bundle.getString("name");// 账户名称
		String cvn1 = bundle.getString("cvn2");// CVV2（信用卡背后的三个数）
		String expireTime1 = bundle.getString("expireTime");// 有效期

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("memberNo", memberNo1);
			requestOb.put("isBind", "1");
			requestOb.put("phoneNo", phoneNo1);
			requestOb.put("idNo", idNo1);
			requestOb.put("accountNo", accountNo1);
			requestOb.put("name", name1);
			requestOb.put("cvn2", "");
			requestOb.put("expireTime", "");

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "--重置支付密码获得验证码请求报文：" + servicename);

		return requestparam;
	}

	// 本行忘记密码验证码校验
	public static JSONObject GetCheckCodeForgetPwdReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// Identical to GetCheckCodeCommBoundReqMsg except for the extra isBind=1 flag.
		String seqid = bundle.getString("seqId");
		String code = bundle.getString("msgCode");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("code", code);
			requestOb.put("seqId", seqid);
			requestOb.put("isBind", "1");

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "--重置支付密码校验验证码请求报文：" + servicename);

		return requestparam;
	}

	// 在线支付常用支付 银联获取验证码请求
	public static JSONObject GetCommonUnionTokenConsumeSMSReqMsg(
			String servicename, Bundle bundle, Context mContext) {
		// Phone and token come from the stored card entity, not from bundle strings.
		BankCardEntity bEntity = (BankCardEntity) bundle
				.getSerializable("mEntity");
		String orderId = bundle.getString("platTransNo");
		String memberno = bundle.getString("memberNo");
		Log.i(TAG, "--常用支付银联无跳转获得验证码请求报文platTransNo：" + orderId);
		// With no entity, both stay null, and put then leaves phone and token out of the body.
		String phone = null, token = null;
		if (bEntity != null) {
			phone = bEntity.getMobile();
			token = bEntity.getToken();
		}
		// The amount is read as a double from balance, so an absent key sends txnAmt 0.0.
		// GetUnionTokenConsumeSMSReqMsg instead sends the totalFee string.
		double txnAmt5 = bundle.getDouble("balance");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("trans_channel", "mb"); // 渠道
			requestOb.put("orderId", orderId); // 订单号
			requestOb.put("memberno", memberno); // 会员号
			requestOb.put("txnAmt", txnAmt5); // 交易金额
			requestOb.put("phone", phone); // 手机号
			requestOb.put("token", token);

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "--常用支付银联无跳转获得验证码请求报文：" + servicename);
		return requestparam;
	}

	// 本行快付普通短信获取
	public static JSONObject GetSendCodeReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// buyerId defaults to 0 and loginFlag to false when the bundle lacks them.
		int buyerId = bundle.getInt("buyerId");
		String plateTransNo = bundle.getString("platTransNo");
		Log.i("TAG", "本行快付用户信息认证请求报文platTransNo：" + plateTransNo);
		String idCard = bundle.getString("idCard");
		String phone5 = bundle.getString("phone");
		String bankno = bundle.getString("bankno");
		String name5 = bundle.getString("name");
		boolean loginFlag = bundle.getBoolean("loginFlag");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("platTransNo", plateTransNo);
			requestOb.put("token", "");

			// memberNo carries the numeric buyer id only when an id is set and loginFlag is false.
			// Example: buyerId=1001 with loginFlag=false sends memberNo 1001. buyerId=0, or
			// loginFlag=true, sends an empty memberNo.
			if (buyerId != 0 && !loginFlag) {
				requestOb.put("memberNo", buyerId);
			} else {
				requestOb.put("memberNo", "");
			}
			// Card type and request way are fixed to 0 here instead of being read from the bundle.
			requestOb.put("cardtype", "0");
			requestOb.put("reqWay", "0");
			requestOb.put("idCard", idCard);
			requestOb.put("phone", phone5);
			requestOb.put("accountNo", bankno);
			requestOb.put("name", name5);

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "本行快付用户信息认证请求报文：" + servicename);

		return requestparam;
	}

	// 本行快付普通短信重新获取
	public static JSONObject GetSendCodeAgainReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// Resend variant. It always sends buyerId as memberNo (0 when absent), adds operate, and
		// takes card type and request way from the bundle.
		int buyerId = bundle.getInt("buyerId");
		String plateTransNo = bundle.getString("platTransNo");
		Log.i("TAG", "重新获取验证码请求报文platTransNo：" + plateTransNo);
		String idCard = bundle.getString("idCard");
		String phone5 = bundle.getString("phone");
		String bankno = bundle.getString("bankno");
		String name5 = bundle.getString("name");
		String operate = bundle.getString("operate");
		String reqWay = bundle.getString("reqWay");
		String cardtype = bundle.getString("cardType");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("platTransNo", plateTransNo);
			requestOb.put("token", "");

			requestOb.put("memberNo", buyerId);
			requestOb.put("cardtype", cardtype);
			requestOb.put("reqWay", reqWay);
			requestOb.put("idCard", idCard);
			requestOb.put("phone", phone5);
			requestOb.put("accountNo", bankno);
			requestOb.put("name", name5);
			requestOb.put("operate", operate);

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("TAG", "重新获取验证码请求报文：" + servicename);

		return requestparam;
	}

	/**
	 * 账户积分余额查询
	 */
	public static JSONObject GetByTransReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// The platform serial number goes out as transNo here, and balOrPoint is fixed at 3.
		String plateTransNo = bundle.getString("platTransNo");
		Log.i("TAG", "账户积分余额认证请求报文platTransNo：" + plateTransNo);

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("transNo", plateTransNo);
			requestOb.put("balOrPoint", "3");

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "账户积分余额认证请求报文：" + requestparam);

		return requestparam;
	}

	/**
	 * 账户余额积分支付接口
	 */

	public static JSONObject GetPlugPayReqMsg(String servicename, Bundle bundle, Context mContext) {
		// Balance and points payment body. The password is read from payPassword and sent as
		// password, alongside the point total.
		String plateTransNo = bundle.getString("platTransNo");
		Log.i("TAG", "账户余额支付认证请求报文platTransNo：" + plateTransNo);
		String payservice = bundle.getString("payservice"); // 目前这些参数暂时不用
		String paypassword = bundle.getString("payPassword"); // 支付密码
		String payTotalPoint = bundle.getString("payTotalPoint"); // 支付总积分

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("platTransNo", plateTransNo);
			requestOb.put("pointService", "0001");// 积分服务标识
			requestOb.put("payTotalPoint", payTotalPoint); // 积分总额
			requestOb.put("password", paypassword); // 支付密码

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "账户余额支付认证请求报文：" + servicename);

		return requestparam;
	}

	/**
	 * 通用支付接口
	 */

	public static JSONObject GetPlugPayReq(String servicename, Bundle bundle,
			Context mContext) {

		// payServiceType selects which optional fields are filled.
		String platTransNo = bundle.getString("platTransNo");
		int buyerId = bundle.getInt("buyerId");
		
		// payServiceType must be a decimal integer string. Integer.parseInt throws
		// NumberFormatException on null or other text, and that exception is not caught by the
		// JSONException handler below.
		String ps = bundle.getString("payServiceType");
		String paypassword = bundle.getString("payPassword");
		// Fields that the chosen case does not set are sent as empty strings rather than omitted.
		String payTotalPoint = "";
		String cardNo = "";
		String msgCode = "";
		String isCheckMsgCode = "";
		String payType = "";
		String keyId = bundle.getString("keyId");

		// Case 1 fills cardNo and payTotalPoint and sets both isCheckMsgCode and msgCode to 0.
		// Cases 2 and 5 fill only payTotalPoint. Case 4 fills cardNo, sets payType to 0001 and
		// sets isCheckMsgCode to 0. Any other number, such as 3, leaves all five fields empty.
		switch (Integer.parseInt(ps)) {
		case 1:
			cardNo = bundle.getString("cardNo");
			payTotalPoint = bundle.getString("payTotalPoint");
			isCheckMsgCode = "0";// 是否需要验证短信码，0不需要
			msgCode = "0";   
			break;
		case 2:
			payTotalPoint = bundle.getString("payTotalPoint");
			break;
		case 4:
			cardNo = bundle.getString("cardNo");
			payType = "0001";
			isCheckMsgCode = "0";// 不需要验证短信码
			break;
		case 5:
			payTotalPoint = bundle.getString("payTotalPoint"); // 积分总额
			break;
		}

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("platTransNo", platTransNo);
			requestOb.put("pointService", "0001");// 积分服务
			requestOb.put("payTotalPoint", payTotalPoint); // 积分总额
			requestOb.put("password", paypassword);
			// buyerId is sent as an int, and it is 0 when the bundle lacks it.
			requestOb.put("buyerId", buyerId);
			requestOb.put("payType", payType);
			requestOb.put("cardNo", cardNo);
			requestOb.put("isCheckMsgCode", isCheckMsgCode);
			requestOb.put("msgCode", msgCode);
			// 因子密码器加解密
			requestOb.put("pwdtype", "3");
			requestOb.put("keyId", keyId);

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "付款详情 支付请求报文：" + servicename);

		return requestparam;
	}

	/**
	 * 验证卡信息
	 */

	public static JSONObject GetvalidateCardInfoReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		int buyerId = bundle.getInt("buyerId");
		String name = bundle.getString("name");
		String bankno = bundle.getString("bankno");
		String idno = bundle.getString("idCard");
		String phone = bundle.getString("phone");
		// checkFlag reads as false when absent.
		boolean loginFlag = bundle.getBoolean("loginFlag");
		// 是否跨会员
		boolean checkFlag = bundle.getBoolean("checkFlag");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			// 不是跨会员
			if (!checkFlag) {
				requestOb.put("memberno", "");
			} else {
				// 跨会员
				requestOb.put("memberno", buyerId);
			}
			requestOb.put("name", name);
			// Keys here are lower-case (accountno, idno, mobile), unlike the accountNo, idCard and
			// phone names used by the send-code builders.
			requestOb.put("accountno", bankno);
			requestOb.put("idno", idno);
			requestOb.put("mobile", phone);

			requestOb.put("cardtype", "0");
			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "--验证四要素信息请求报文：" + servicename);

		return requestparam;
	}

	/**
	 * 加挂银行卡
	 */

	public static JSONObject GetmemberAccReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// The card-binding body combines the user's details and the SMS results with fixed flags.
		// The code is read from the bundle key code and sent as msgCode.
		int buyerId = bundle.getInt("buyerId");
		String username = bundle.getString("name");
		String accountno = bundle.getString("bankno");
		String idno = bundle.getString("idCard");
		String mobile = bundle.getString("phone");
		String msgCode = bundle.getString("code");
		String seqid = bundle.getString("seqid");
		String seqToken = bundle.getString("seqToken");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("memberno", buyerId);
			requestOb.put("name", username);
			requestOb.put("accountno", accountno);
			requestOb.put("idno", idno);
			requestOb.put("mobile", mobile);
			requestOb.put("msgCode", msgCode);
			requestOb.put("seqid", seqid);
			requestOb.put("seqToken", seqToken);

			// acctype, cardtype, status, isquickpay and idtype are fixed literals on every call.
			requestOb.put("acctype", "0");
			requestOb.put("cardtype", "0");
			requestOb.put("status", "0");
			requestOb.put("isquickpay", "1");
			requestOb.put("idtype", "01");
			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "加挂银行卡请求报文：" + servicename);

		return requestparam;
	}

	/**
	 * 发起微信支付下单请求
	 */
	public static JSONObject GetPushOrderReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		String platTransNo = bundle.getString("platTransNo");
		Log.i("TAG", "微信支付认证请求报文platTransNo：" + platTransNo);

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("platTransNo", platTransNo);
			requestOb.put("pushType", "0002");
			// appid is read straight from the bundle key appId, so a missing key drops appid from
			// the body.
			requestOb.put("appid", bundle.getString("appId"));
			requestOb.put("wctradeType", "APP");
			requestOb.put("wcproductId", "");
			requestOb.put("wcopenid", "");

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "微信支付认证请求报文：" + requestparam);

		return requestparam;
	}

	/**
	 * 获取支付宝支付相关参数
	 */
	public static JSONObject GetAlipayOrderNoReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// This body holds only the serial number and pushType 0003.
		String platTransNo = bundle.getString("platTransNo");
		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {

			requestOb.put("platTransNo", platTransNo);// 平台交易流水号
			requestOb.put("pushType", "0003");
			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "获取支付宝支付相关参数请求报文：" + requestparam);

		return requestparam;
	}

	/**
	 * 开通方跳转接口
	 */

	public static JSONObject GetOpenAndConsumeRspMsg(String servicename,
			Bundle bundle, Context mContext) {
		// Open-and-consume body. The amount is the totalFee string, and txnTime is stamped from
		// Utils.GetNowDateTime while the message is built.
		String orderId = bundle.getString("platTransNo");
		String accno = bundle.getString("accNo");
		String txnAmt = bundle.getString("totalFee");
		int buyerId = bundle.getInt("buyerId");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();

		try {
			requestOb.put("orderId", orderId);
			requestOb.put("accNo", accno);
			requestOb.put("txnTime", Utils.GetNowDateTime());
			requestOb.put("txnAmt", txnAmt);
			// memberNo is the int buyerId, 0 when absent.
			requestOb.put("memberNo", buyerId);
			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("TAG", "获取银联html页面请求报文：" + servicename);
		return requestparam;

	}

	/**
	 * 银联无跳转报文
	 */
	public static JSONObject GetConsumeReqMsg(String servicename, Bundle bundle,
			Context mContext) {
		// The card number is read from cardNo and sent as accNo. smsCode is read under that same
		// key, unlike GetUnionTokenConsumeReqMsg, which reads it from msgCode.
		String orderId = bundle.getString("platTransNo");
		String accno = bundle.getString("cardNo");
		String txnAmt = bundle.getString("totalFee");
		// 短信验证码
		String smsCode = bundle.getString("smsCode");
		int buyerId = bundle.getInt("buyerId");
		String paypassword = bundle.getString("payPassword");
		String keyId = bundle.getString("keyId");
		
		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {

			requestOb.put("orderId", orderId);
			requestOb.put("accNo", accno);
			requestOb.put("txnTime", Utils.GetNowDateTime());
			requestOb.put("txnAmt", txnAmt);
			requestOb.put("smsCode", smsCode);
			requestOb.put("memberNo", buyerId);
			requestOb.put("payPassword", paypassword);
			// 因子密码器加解密
			requestOb.put("pwdtype", "3");
			requestOb.put("keyId", keyId);
			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", " 银联无跳转支付消费请求报文：" + servicename);

		return requestparam;
	}

	/**
	 * 银联无跳转消费查询交易状态
	 */

	public static JSONObject GetQueryTransStatusReqMsg(String servicename,
			Bundle bundle, Context mContext) {

		// The serial number is sent under the snake_case key plat_transno for this status query.
		String plateTransNo = bundle.getString("platTransNo");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("plat_transno", plateTransNo);

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("TAG", " 银联无跳转查询交易状态请求报文：" + requestparam);

		return requestparam;
	}

	/**
	 * 银联无跳转查询开通状态
	 */

	public static JSONObject GetQueryOpenReqMsg(String servicename,
			Bundle bundle, Context mContext) {
		// The open-status query sends only accNo and the int buyer id as memberNo.
		String accNo5 = bundle.getString("accNo");
		int memberNo5 = bundle.getInt("buyerId");
		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("accNo", accNo5);
			requestOb.put("memberNo", memberNo5);
			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", " 银联无跳转查询开通状态请求报文：" + servicename);

		return requestparam;
	}

	// 他行卡跨会员支付登录接口
	public static JSONObject GetCrossMemberCheck(String servicename,
			Bundle bundle, Context mContext) {
		// Cross-member login body. Only bindMemberNo, loginpass, the buyer id, the user name (sent
		// as phoneNo), keyId and the serial number vary; every other field is a fixed literal or
		// blank.
		String bindMemberNo = bundle.getString("bindMemberNo");
		String platTransNo = bundle.getString("platTransNo");
		String loginpass = bundle.getString("loginpass");

		String userName = bundle.getString("userName");
		int buyerId = bundle.getInt("buyerId");
		String keyId = bundle.getString("keyId");
		
		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("bindMemberNo", bindMemberNo);
			// 因子密码器加解密
			requestOb.put("pwdtype", "3");
			requestOb.put("keyId", keyId);
			requestOb.put("loginTag", "1"); // 0支付密码登录、1登录密码登录
			requestOb.put("loginpass", loginpass);
			requestOb.put("memberNo", buyerId); // 会员号
			requestOb.put("msgCode", "");// 短信验证码
			// oprate is 1 here, whereas GetcheckMemberAndBind sends it blank.
			requestOb.put("oprate", "1");
			requestOb.put("payType", "");
			requestOb.put("paypass", "");// 支付密码
			requestOb.put("phoneNo", userName);// 手机号码
			requestOb.put("pointService", "");// 是否开通积分服务标识
			requestOb.put("point_rate", "");// 积分汇率
			requestOb.put("seqToken", "");// 银行卡MsgCode短信验证流水号
			requestOb.put("seqid", "");
			requestOb.put("uuid", "");
			requestOb.put("plateTransNo", platTransNo);

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", " 示例钱包登录请求报文：" + servicename);
		return requestparam;
	}

	// 卡类型识别
	public static JSONObject CardInfoReqMsg(String servicename, Bundle bundle,
			Context mContext) {
		// The card number comes from the bundle key canbankno, not bankno as in the other card
		// builders.
		String bankno = bundle.getString("canbankno");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("accountNo", bankno);
			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "--卡类型识别 请求报文：" + servicename);

		return requestparam;
	}

	// 银联无跳转开通
	public static JSONObject GetUnionTokenOpenCardBackReqMsg(
			String servicename, Bundle bundle, Context mContext) {

		// Expiry and CVN come from the bundle keys mTimeNo and mCvnNo and are sent as expireTime
		// and cvn2.
		String orderId = bundle.getString("platTransNo");
		String txnAmt = bundle.getString("totalFee");

		String accNo = bundle.getString("bankno");
		String username = bundle.getString("name");
		String cardId = bundle.getString("idCard");
		String phone = bundle.getString("phone");
		String expireTime = bundle.getString("mTimeNo");
		String flag = bundle.getString("flag");
		String cvn2 = bundle.getString("mCvnNo");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();

		try {
			requestOb.put("orderId", orderId);// 商户订单号
			requestOb.put("accNo", accNo);
			requestOb.put("trans_channel", "mb");
			requestOb.put("txnAmt", txnAmt);
			requestOb.put("username", username);
			requestOb.put("cardId", cardId);
			requestOb.put("phone", phone);
			requestOb.put("expireTime", expireTime);
			requestOb.put("flag", flag);
			requestOb.put("cvn2", cvn2);
			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("TAG", " 银联无跳转后台开通接口请求报文：" + servicename);

		 return requestparam;
	}

	// 银联无跳转消费发短信
	public static JSONObject GetUnionTokenConsumeSMSReqMsg(
			String servicename, Bundle bundle, Context mContext) {
		// Sends memberno in lower case from the string memberNo. The builders that send the int
		// buyerId use memberNo instead.
		String orderId = bundle.getString("platTransNo");
		String txnAmt = bundle.getString("totalFee");
		String phone = bundle.getString("phone");
		String accno = bundle.getString("bankno");
		String token = bundle.getString("token");
		String memberNo = bundle.getString("memberNo");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("trans_channel", "mb");
			requestOb.put("orderId", orderId);
			requestOb.put("accNo", accno);
			requestOb.put("txnAmt", txnAmt);
			requestOb.put("memberno", memberNo);
			requestOb.put("phone", phone);
			requestOb.put("token", token);

			requestparam = getHead(requestOb, servicename, mContext, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", " 银联无跳转发短信接口请求报文：" + servicename);
		return requestparam;
	}

	// 银联无跳转消费
	public static JSONObject GetUnionTokenConsumeReqMsg(String servicename,
			Bundle bundle, Context mContext) {

		// Token consume body: order id, amount, token, and the SMS code read from msgCode and sent
		// as smsCode.
		String orderId = bundle.getString("platTransNo");
		String txnAmt = bundle.getString("totalFee");
		String token = bundle.getString("token");
		String smsCode = bundle.getString("msgCode");

		JSONObject requestOb = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			requestOb.put("orderId", orderId);
			requestOb.put("txnAmt", txnAmt);
			requestOb.put("token", token);
			requestOb.put("smsCode", smsCode);

			requestparam = getHead(requestOb, servicename, mContext, bundle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "  银联无跳转消费接口请求报文：" + servicename);

		 return requestparam;
	}

	/**
	 * Wraps a body as {servicename: {msghead, msgreq}}. Header fields other than trandatetime,
	 * servicename and signData are literals, so the same body under the same service can differ
	 * between calls only in those fields.
	 */
	public static JSONObject getHead(JSONObject requestOb, String servicename,
			Context mContext, Bundle bundle) {
		String partnerNo = bundle.getString("partner");
		String tranchannel = bundle.getString("tranchannel");

		JSONObject msghead = new JSONObject();
		JSONObject cdaBody = new JSONObject();
		JSONObject requestparam = new JSONObject();
		try {
			// 报文头
			msghead.put("trandatetime", Utils.GetNowDateTime());
			msghead.put("servicename", servicename);
			msghead.put("version", "1.0");
			msghead.put("tranchannel", "0");
			msghead.put("custNo", "YOUR_CUST_NO");
			msghead.put("authcode", "1234567890");
			msghead.put("devno", "android");
			msghead.put("reqsn", "20150804164546892689");
			msghead.put("signData", Utils.getReqsn());

			// requestOb is nested as the caller built it; getHead adds nothing to the body itself.
			cdaBody.put("msghead", msghead);
			cdaBody.put("msgreq", requestOb);

			// servicename is both the outer key and the header's servicename. A null servicename
			// makes this put throw JSONException, so the catch leaves requestparam empty.
			requestparam.put(servicename, cdaBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestparam;
	}

}
