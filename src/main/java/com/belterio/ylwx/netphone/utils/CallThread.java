/*
 * Requests a two-party call from the phone server on a background thread and reports failures as
 * toast text. run builds a GET from the phone_url resource with caller and called URL-encoded,
 * parses the reply with Jsoup and reads the text of the ret element. A ret of 0 means success and
 * posts nothing. Codes 5 and 401, any other code, a non-200 status or a network error each post a
 * message to MsgHandler, whose getContext also supplies the resource lookup.
 */
package com.belterio.ylwx.netphone.utils;

import android.net.Uri;
import android.os.Message;

import com.belterio.ylwx.netphone.R;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CallThread extends Thread {

	private String caller;
	private String called;
	private MsgHandler msgHandler;
	private String url = "http://203.0.113.20/api/subcalltask.php?caller="
			+ caller + "&called=" + called;

	public CallThread(String caller, String called, MsgHandler msgHandler) {
		this.caller = caller;
		this.called = called;
		this.msgHandler = msgHandler;
	}

	@Override
	public void run() {
		// With a null caller nothing is sent and no message is posted.
		if (caller != null) {
			url = msgHandler.getContext().getString(R.string.phone_url) + "/api/subcalltask.php?caller=" + Uri.encode(caller)
					+ "&called=" + Uri.encode(called);
			org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(url);

			try {
				HttpResponse resp = httpClient.execute(httpGet);
				// 请求和响应都成功了
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = resp.getEntity();

					String response = EntityUtils.toString(entity);

					Document doc = Jsoup.parse(response);
					Elements linksElements = doc.select("ret");
					String ret = "";
					// If several ret elements appear, the last one wins; with none, ret stays
					// empty and is reported as a general failure.
					for (Element ele : linksElements) {
						ret = ele.text().trim();
					}
					if (!ret.equals("0")) {
						Message msg = msgHandler.obtainMessage();
						// 5 maps to a please-do-not-dial-so-often notice and 401 to insufficient
						// balance.
						if (ret.equals("5")) {
							msg.obj = "轻不要频繁拨打,轻稍等再试!";
						} else if (ret.equals("401")) {
							msg.obj = "余额不足,请先充值!";
						} else {
							msg.obj = "拨打失败,请检查拨打号码或当前余额!";
						}
						msg.sendToTarget();
					}
				} else {
					msgHandler.obtainMessage(0, "拨打失败,请检查拨打号码或当前余额!").sendToTarget();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msgHandler.obtainMessage(0, "拨打失败,请检查网络!").sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				msgHandler.obtainMessage(0, "拨打失败,请检查网络!").sendToTarget();
			}
		}
	}

}
