/*
 * Runs a WeChat app payment in two steps over shared static state. The caller first sets context
 * and the order fields, then calls init to register with WeChat. getPerOrderId posts a signed
 * unified order and keeps the parsed reply in weixin. Only after that reply succeeds does
 * sendReqWeiXin build a signed PayReq from its prepay id and hand it to the WeChat app. Both
 * signatures come from genSign over a TreeMap, so parameters are always signed in ascending name
 * order.
 */
package com.belterio.ylwx.lshop.utils;

import android.content.Context;
import android.widget.Toast;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.WeipayEntity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 描 述:微信支付辅助(统一下单取预支付单号，再调起微信支付)
 */
public class WeiXinPayHelper {
	public static String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	public static String WX_PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
	public static String WX_API_KEY = "YOUR_WECHAT_API_KEY";
	public static IWXAPI wxApi;
	public static Context context;
	public static String productName;
	public static String orderId;
	public static String moneys;

	/**
	 * Holds the last successful unified-order reply. It is null until one arrives and is reset to
	 * null on a failed or blank reply, which makes sendReqWeiXin stop with a prompt.
	 */
	private static WeipayEntity weixin;

	/**
	 * 描述:注册到微信
	 */
	public static void init() {
		wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		wxApi.registerApp(WX_APP_ID);
	}

	/**
	 * 描述:统一下单，取得预支付单号
	 */
	public static void getPerOrderId() {
		// TreeMap iterates by ascending key, which is the order genSign needs for the signed
		// string.
		Map<String, String> order = new TreeMap<String, String>();
		order.put("appid", WX_APP_ID);
		order.put("mch_id", WX_PARTNER_ID);
		order.put("nonce_str", genNonceStr());
		order.put("body", productName);
		order.put("out_trade_no", orderId);
		order.put("total_fee", moneys);
		order.put("trade_type", "APP");
		RequestParams requestParams = new RequestParams();
		for (Map.Entry<String, String> e : order.entrySet()) {
			requestParams.addBodyParameter(e.getKey(), e.getValue());
		}
		// sign is added after the loop, so it is not part of the string it signs.
		requestParams.addBodyParameter("sign", genSign(order));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, context.getString(R.string.weixin_unifiedorder_url),
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A blank body yields null instead of being handed to Gson.
						weixin = StringUtil.isNotBlank(responseInfo.result)
								? new Gson().fromJson(responseInfo.result, WeipayEntity.class) : null;
						if (weixin == null || "FAIL".equals(weixin.getResult_code())) {
							weixin = null;
							Toast.makeText(context, "获取预订单失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "获取预订单失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 描述:调起微信支付
	 */
	public static void sendReqWeiXin() {
		if (weixin == null) {
			Toast.makeText(context, "请先获取预订单", Toast.LENGTH_SHORT).show();
			return;
		}
		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		req.partnerId = WX_PARTNER_ID;
		req.prepayId = weixin.getPrepay_id();
		req.packageValue = "prepay_id=" + weixin.getPrepay_id();
		req.nonceStr = genNonceStr();
		// Seconds since the epoch, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The client signature uses these six lowercase names, iterated as appid, noncestr,
		// package, partnerid, prepayid, timestamp.
		Map<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		req.sign = genSign(signParams);
		// wxApi is set by init, which must have run before this call.
		wxApi.sendReq(req);
	}

	private static String genNonceStr() {
		// MD5 of a random number from 0 to 9999, written in decimal.
		return MD5Util.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
	}

	/**
	 * 描述:微信签名，参数按名排序后接 key，MD5 大写
	 */
	private static String genSign(Map<String, String> params) {
		// For example, {a=1, b=2} gives "a=1&b=2&key=" followed by the API key; the MD5Util digest
		// of that string is then uppercased.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(WX_API_KEY);
		return MD5Util.getMessageDigest(sb.toString().getBytes()).toUpperCase();
	}
}
