package com.belterio.ylwx.lshop.encryption;

import java.util.Map;

/**
 * 类名：EpaySubmit
 * 功能：校验返回参数的签名
 */
public class EpaySubmit {

	/**
	 * 校验参数组中的签名
	 * @param sPara 返回的参数组(含 sign)
	 * @return 签名正确为 "true"，否则为 "false"
	 */
	public static String validateInfo(Map<String, String> sPara) {
		// The sign is read from the unfiltered map, because paraFilter removes it.
		String preSignStr = EpayCore.createLinkString(EpayCore.paraFilter(sPara));
		boolean isSign = EpayMD5.validateSign(preSignStr, sPara.get("sign"), EpayConfig.key,
				EpayConfig.input_charset);
		return String.valueOf(isSign);
	}
}
