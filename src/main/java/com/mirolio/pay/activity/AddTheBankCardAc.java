/*
 * Handles the card-type step of quick payment. For card type "0" or "2" it keeps the card bundle,
 * shows a progress dialog and posts a send-code request built from that bundle; any other type
 * goes to the parent's handling. The response handler decrypts the reply and reads msgrsp. On
 * retcode "0000" it copies seqid and seqToken into the kept bundle and opens AddBankSendCodeAc
 * with it; otherwise it shows retshow or an error. The handler relies on mBundle having been set
 * by differentCardType before the reply arrives.
 */
package com.mirolio.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;
import com.mirolio.pay.http.AsyncHttpClient;
import com.mirolio.pay.http.AsyncHttpUtils;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.http.JsonHttpResponseHandler;
import com.mirolio.pay.util.DownLoadDialog;
import com.mirolio.pay.util.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡快捷支付：填写银行卡信息(同添加银行卡)，识别卡类型后获取快捷支付短信验证码，进入短信验证支付
 */
public class AddTheBankCardAc extends CommonAddBankCardAc {
	private static final String TAG = AddTheBankCardAc.class.getSimpleName();
	/**
	 * Card data kept between the request and its reply. The success handler adds to this same
	 * bundle and forwards it, so it is null until a card of type "0" or "2" has been handled.
	 */
	private Bundle mBundle;

	@Override
	protected void differentCardType(String cardType, Bundle bundle) {
		// 借记卡获取快捷支付验证码，信用卡与添加银行卡一样提示不支持
		if ("0".equals(cardType) || "2".equals(cardType)) {
			mBundle = bundle;
			// Set before the request message is built from the same bundle, so the bundle
			// forwarded after the reply also carries reqWay "0".
			bundle.putString("reqWay", "0");
			DownLoadDialog.showMyProgressDialog(AddTheBankCardAc.this, "示例支付");
			GetQuickPaySendCodeHttp(getApplicationContext(), bundle);
		} else {
			super.differentCardType(cardType, bundle);
		}
	}

	// 获取快捷支付短信验证码
	private void GetQuickPaySendCodeHttp(Context context, Bundle b) {
		String requestString = GetHeadMsg.GetSendCodeFlagReqMsg("quickPaySendCodeReqMsg", b, this).toString();
		try {
			AsyncHttpClient client = AsyncHttpUtils.getHttpClient();
			// 20000 ms overall timeout, then one retry with 10000 ms given for it.
			client.setTimeout(20000);
			client.setMaxRetriesAndTimeout(1, 10000);
			AsyncHttpUtils.post(context, requestString, QuickPaySendCodeHandler, Common.SENDCODENO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	JsonHttpResponseHandler QuickPaySendCodeHandler = new JsonHttpResponseHandler() {
		// Both failure overloads end the same way, whichever form the error body takes: the
		// network dialog is shown and the progress dialog is closed.
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i(TAG + "--onfailure====解析快捷支付获取短信验证码返回报文" + errorResponse, throwable.toString());
			Utils.pwdErrorDialog(AddTheBankCardAc.this, "连接超时\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.pwdErrorDialog(AddTheBankCardAc.this, "连接超时\n请检查您的网络。");
			DownLoadDialog.dismissProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// Dismissed before decrypting and parsing, so the dialog closes even when parsing
			// fails.
			DownLoadDialog.dismissProgressDialog();
			String strJson = UXUNMSGEncrypt.getInstance().decrypt(response);
			Log.i(TAG, "--快捷支付获取短信验证码返回报文已接收");
			try {
				JSONObject body = new JSONObject(strJson).getJSONObject("quickPaySendCodeRspMsg")
						.getJSONObject("msgrsp");
				String retcode = body.getString("retcode");
				// retshow is read before retcode is checked, so a reply without retshow goes to
				// the parse-error toast even when retcode is "0000".
				String retshow = body.getString("retshow");
				if ("0000".equals(retcode)) {
					// isNull is true both for a missing key and for JSON null, so only real values
					// are copied; otherwise the bundle is not touched for that key.
					if (!body.isNull("seqid")) {
						mBundle.putString("seqid", body.getString("seqid"));
					}
					if (!body.isNull("seqToken")) {
						mBundle.putString("seqToken", body.getString("seqToken"));
					}
					Intent intent = new Intent(AddTheBankCardAc.this, AddBankSendCodeAc.class);
					intent.putExtras(mBundle);
					startActivity(intent);
				} else {
					Utils.ToastCenter(getApplicationContext(), retshow);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.ToastCenter(getApplicationContext(), "数据解析异常，请重新操作！");
			}
		}
	};
}
