/*
 * Runs a payment through the Alipay SDK and reports the outcome to a caller-supplied listener.
 * getIntence stores the Activity in a static field, and pay later uses it. pay runs the blocking
 * SDK call on a new thread and posts the result map to a static Handler. The Handler reads the
 * status and picks a toast and a listener callback.
 */
package com.zenvotec.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

@SuppressWarnings({ "static-access", "unchecked" })
public class ALiPayUtils {
	private static Activity context;
	private static OnPayLitener payLitener=null;

	private ALiPayUtils() {
	}

	private ALiPayUtils(Activity context) {
		this.context = context;
	}

	// Call this before pay or getSDKVersion, because the constructor is the only code that sets
	// the static context they use.
	public static void getIntence(Activity context) {
		new ALiPayUtils(context);
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 @param orderInfo
	 */
	public static void pay(final String orderInfo,
			final OnPayLitener onPayLitener) {
		// This is held statically, so a second pay call before the first result arrives replaces
		// the listener that receives it.
		payLitener=onPayLitener;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// payV2 blocks until the payment flow ends, which is why it runs on this separate
				// thread.
				PayTask alipay = new PayTask(context);
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = Contants.SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public static String getSDKVersion() {
		PayTask payTask = new PayTask(context);
		String version = payTask.getVersion();
		return version;
	}

	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler() {
		@SuppressWarnings({ "unused" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Contants.SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					payLitener.onPaySuccess();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					// 用户主动取消支付
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
							.show();
					payLitener.onUserCanclePay();
				} else {
					// 其他值均按支付失败处理，包括系统返回的错误
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
							.show();
					// Every other status, including a null one, ends up here.
					payLitener.onPayError();
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
