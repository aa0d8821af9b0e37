// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): answers unpaid unless a test's own call sets the next payment paid.
package com.alipay.sdk.app;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

/**
 * Pays an order string of key=value pairs (values may be quoted or url-encoded). Unpaid, the answer is
 * resultStatus 6001 (cancelled). After {@link #payNext()}, the next payment answers 9000 and, as Alipay's
 * server does, posts out_trade_no, total_amount (or total_fee) and trade_status to the order's notify_url.
 */
public class PayTask {
	private static volatile boolean payNext;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next payment is paid. */
	public static void payNext() {
		payNext = true;
	}

	public String getVersion() {
		return "15.0.0-stand-in";
	}

	/**
	 * showPayLoading is ignored and no payment screen opens here, unlike Alipay's PayTask, which
	 * shows its cashier before answering.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		boolean paid = payNext;
		payNext = false;
		Map<String, String> order = parse(orderInfo);
		// A paid answer here also needs the order's notify_url to answer "success"; every other
		// outcome reads as 6001.
		if (paid && notify(order)) {
			result.put("resultStatus", "9000");
			result.put("memo", "");
			result.put("result", "{\"out_trade_no\":\"" + order.get("out_trade_no") + "\",\"code\":\"10000\"}");
		} else {
			result.put("resultStatus", "6001");
			result.put("memo", "用户取消");
			result.put("result", "");
		}
		return result;
	}

	/** The old interface: the same answer as "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean showPayLoading) {
		Map<String, String> r = payV2(orderInfo, showPayLoading);
		return "resultStatus={" + r.get("resultStatus") + "};memo={" + r.get("memo") + "};result={" + r.get("result") + "}";
	}

	private static Map<String, String> parse(String orderInfo) {
		Map<String, String> order = new HashMap<String, String>();
		if (orderInfo == null) {
			return order;
		}
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
					// kept as it is
				}
				order.put(pair.substring(0, eq), value);
			}
		}
		return order;
	}

	/** Tells the merchant's notify_url that the order is paid; true when it answers "success". */
	private static boolean notify(Map<String, String> order) {
		String url = order.get("notify_url");
		if (url == null || url.isEmpty()) {
			return false;
		}
		try {
			String amount = order.containsKey("total_amount") ? order.get("total_amount") : order.get("total_fee");
			String form = "out_trade_no=" + URLEncoder.encode(String.valueOf(order.get("out_trade_no")), "UTF-8")
					+ "&total_amount=" + URLEncoder.encode(String.valueOf(amount), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			byte[] answer = conn.getInputStream().readAllBytes();
			conn.disconnect();
			return "success".equals(new String(answer, "UTF-8").trim());
		} catch (Exception e) {
			return false;
		}
	}
}
