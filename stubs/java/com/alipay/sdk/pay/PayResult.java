// Stand-in for the Alipay demo's PayResult (com.alipay.sdk.pay): parses "resultStatus={..};memo={..};result={..}".
package com.alipay.sdk.pay;

public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split("};")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = value(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = value(part, "result");
			}
		}
	}

	private static String value(String part, String key) {
		String v = part.substring(key.length() + 2);
		return v.endsWith("}") ? v.substring(0, v.length() - 1) : v;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
