/*
 * Groups the cashier's shared state as statics. It holds the card lists and available points that
 * one page stores and later pages read, the AES iv and key read by AESEDncryption's default
 * constructor, and the switch that AsyncHttpUtils uses to pick the gateway URL resource. It also
 * holds the service names appended to that URL and the request and result codes passed between
 * cashier pages. The card lists and points start null.
 */
package com.mirolio.pay.common;

import com.mirolio.pay.entity.BankCardEntity;

import java.util.ArrayList;

/**
 * 收银台公共常量：服务地址、密钥、页面请求码及共享数据
 */
public class Common {

	/** 会员已绑定的银行卡 */
	public static ArrayList<BankCardEntity> list;
	/** 他行卡列表 */
	public static ArrayList<BankCardEntity> oSSList;
	/** 绑卡后返回的可用积分 */
	public static String pointAvailable;

	/** 敏感字段(卡号、姓名、证件号、手机号)的AES向量与密钥，与支付网关约定 */
	public static String iv = "0392039203920392";
	/**
	 * AESEDncryption turns these strings into bytes with getBytes. The iv must stay 16 bytes, and
	 * the key 16, 24 or 32 bytes; any other length makes cipher init throw.
	 */
	public static String SecretKey = "mirolio.pay.2015";
	/** 密码控件的ECC公钥与授权码(未授权) */
	public static String ECC_KEY = "YOUR_ECC_KEY";
	public static String LICENSE = "YOUR_LICENSE";

	/** true走正式地址，false走测试地址；网关地址见字符串pay_front_url、pay_front_test_url */
	public static boolean IsTestInLan = false;

	// 支付网关服务(相对网关地址)
	public static final String CHECKMEMBERANDBIND = "checkMemberAndBind";
	/**
	 * Each value is joined directly to the gateway base URL in AsyncHttpUtils.post, with no
	 * separator added.
	 */
	public static final String UPPORDERNO = "pushOrder";
	public static final String UNIONTOKENOPENCARDBACK = "unionTokenOpenCardBack";
	public static final String UNIONTOKENCONSUMESMS = "unionTokenConsumeSMS";
	public static final String UNIONTOKENCONSUME = "unionTokenConsume";
	public static final String PAYNUMBERNO = "plugPay";
	public static final String SENDCODENO = "quickPaySendCode";
	public static final String QUERYCARDTYPE = "queryCardType";
	public static final String BOUNDSENDCODE = "boundSendCode";
	public static final String BOUNDCHECKCODE = "boundCheckCode";
	public static final String UPDATEMEMBERINFO = "updateMemberInfo";
	public static final String GETPASSWORDKEYSTR = "getPasswordKey";

	// 页面跳转请求码、返回码
	public static final int ACTIVITY_FOR_CASHIERDESK_TO_SETPAYPWD = 1001;
	/**
	 * Codes pair up as request and reply between two pages, e.g. 1005 goes from common pay to
	 * add-bank and 1006 comes back.
	 */
	public static final int ACTIVITY_FOR_SETPAYPWD_TO_RCASHIERDESK = 1002;
	public static final int ACTIVITY_FOR_SETPAYPWD_TO_SETPWDRESULT = 1003;
	public static final int ACTIVITY_FOR_SETPWDRESULT_TO_SETPAYPWD = 1004;
	public static final int ACTIVITY_FOR_COMMONPAY_TO_ADDBANK = 1005;
	public static final int ACTIVITY_FOR_ADDBANK_TO_COMMONPAY = 1006;
	public static final int ACTIVITY_FOR_ADDBANK_TO_GETCODE = 1007;
	public static final int ACTIVITY_FOR_GETCODE_TO_ADDBANK = 1008;
}
