/*
 * Holds app-wide constants: integer codes, display texts for order states and for delivery and
 * payment methods, string codes for order states, jump types and login types, and the endpoints
 * and account identifiers for the payment services. The fields isLoginChar, the three login type
 * codes, GET_PRDOUCT_COLLECTION, eorder_o2o_url, partner and epay_o2o_url are not final, so any
 * code can reassign them at run time.
 */
package com.belterio.ylwx.lshop.config;

public class Constants {

    /**
     * The download codes pair with message texts for the two failure cases; DOWNLOAD_1 has no
     * message constant.
     */
    public static final int DOWNLOAD_1 = 105;
    public static final int DOWNLOAD_2 = 106;
    public static final String DOWNLOAD_2_MSG = "下载失败!";
    public static final int DOWNLOAD_3 = 107;
    public static final String DOWNLOAD_3_MSG = "下载失败,请检查SD卡!";

    /**
     * All int codes in this class take distinct values from 100 to 112, so a switch over any mix
     * of them can tell each one apart.
     */
    public final static int DIALOG_MSG_WHAT_UPUI = 100;

    public final static int MSG_WHAT_UPUI = 101;
    public final static int MSG_WHAT_UPUI_PULL = 102;

    public final static int MSG_WHAT_CHAT_LOGINSUCCESS = 108;
    public final static int MSG_WHAT_CHAT_LOGINFAIL = 109;

    public final static int RESULT_UPUI = 103;
    public final static int RESULT_PAYOK = 104;
    public final static int RESULT_GETINFOERROR = 110;

    public final static int TV_REQUESTCODE = 111;
    public final static int TV_RESULTCODE = 112;

    /**
     * Chinese display texts for order progress: cancelled, awaiting shipment, completed, and
     * awaiting receipt.
     */
    public final static String PROSTATE_0 = "订单已取消";
    public final static String PROSTATE_1 = "待发货";
    public final static String PROSTATE_2 = "交易完成";
    public final static String PROSTATE_3 = "待收货";

    /**
     * Order state codes are strings, so they must be compared with equals rather than against int
     * values.
     */
    public final static String ORDERSTATE_0 = "0";
    public final static String ORDERSTATE_1 = "1";
    public final static String ORDERSTATE_2 = "2";

    public final static String DELIVERYMETHOD_SHSM = "送货上门";
    public final static String DELIVERYMETHOD_SHZT = "上门自提";

    /**
     * Payment method labels in Chinese; any code matching a chosen method against these must use
     * the exact same text.
     */
    public final static String PAYMETHOD_XTZF = "邢银e付";
    public final static String PAYMETHOD_ZSZF = "招商支付";
    public final static String PAYMETHOD_WXZF = "微信支付";
    public final static String PAYMETHOD_YLZF = "银联支付";
    public final static String PAYMETHOD_NHZF = "农行支付";
    public final static String PAYMETHOD_XXZF = "线下支付";
    public final static String PAYMETHOD_ZGZF = "直购支付";
    public final static String PAYMETHOD_JSZFKZF = "净水站返款支付";
    public final static String PAYMETHOD_DDCBTZF = "电动车补贴支付";
    public final static String PAYMETHOD_YEZF = "余额支付";
    public final static String PAYMETHOD_QDYEZF = "签到余额支付";
    public final static String PAYMETHOD_GFFKZF = "光伏返款支付";
    public final static String PAYMETHOD_TJGWFKZF = "推荐购物返款支付";
    public final static String PAYMETHOD_KZQDZF = "快赚返款支付";
    public final static String PAYMETHOD_SJQDZF = "手机返款支付";
    public final static String PAYMETHOD_YSHZF = "应收货支付";
    public final static String PAYMETHOD_FHZF = "分红支付";
    public final static String PAYMETHOD_YFHZF = "预付货支付";
    public final static String PAYMETHOD_GBZF = "股本支付";
    public final static String PAYMETHOD_YSD = "云支付";

    /**
     * Jump type codes telling an add-to-cart flow apart from a buy-now flow.
     */
    public final static String JUMPTYPE_1 = "joincar";
    public final static String JUMPTYPE_2 = "buynow";

    public static final String url = "http://203.0.113.10:8580/hello/Order/encrypt";

    /**
     * The fields ending in 2 form a second set of WeChat app ID, merchant ID and API key alongside
     * the first.
     */
    public static final String WXAPPID = "YOUR_WX_APP_ID";
    public static final String WXAPPID2 ="YOUR_WX_APP_ID_2";

    public static final String WXMCHID = "YOUR_WX_MCH_ID";
    public static final String WXMCHID2 = "YOUR_WX_MCH_ID_2";

    public static final String WXAPIKEY = "YOUR_WX_API_KEY";
    public static final String WXAPIKEY2 = "YOUR_WX_API_KEY_2";

    /**
     * Shared mutable flag that starts false and can be set from anywhere in the app.
     */
    public static boolean isLoginChar = false;

    public static String LOGIN_TYPE_NORMAL = "0";
    public static String LOGIN_TYPE_QQ = "1";
    public static String LOGIN_TYPE_WX = "2";

    public static String GET_PRDOUCT_COLLECTION="COLLECTION";

    public static String eorder_o2o_url = "https://epay.xtbank.com/epaygate/unifiedorder.htm";

    /**
     * Holds the same value as XTBank.partner but is a separate field; toMapParams reads
     * XTBank.partner, not this one.
     */
    public static String partner = "YOUR_PARTNER_ID";

    public static String epay_o2o_url = "https://epay.xtbank.com/wscommon/ESB/UXUNDBF/UXUNCOMMONFRONT/common";

}
