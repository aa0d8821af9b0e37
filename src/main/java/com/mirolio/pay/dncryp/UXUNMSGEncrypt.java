/*
 * Decrypts gateway responses through one lazily created shared instance that uses the default key
 * from Common. There are two layers: the msg field is AES-decrypted, and the resulting text is
 * itself Base64 that decodes to the UTF-8 message.
 */
package com.mirolio.pay.dncryp;

import android.util.Base64;

import org.json.JSONObject;

/**
 * 支付网关返回报文解密：报文放在msg字段，为报文Base64后的AES密文
 */
public class UXUNMSGEncrypt {
	private static UXUNMSGEncrypt instance;
	private final AESEDncryption aes = new AESEDncryption();

	public static synchronized UXUNMSGEncrypt getInstance() {
		if (instance == null) {
			instance = new UXUNMSGEncrypt();
		}
		return instance;
	}

	/**
	 * @return 解密后的报文，无法解密时为空串
	 */
	public String decrypt(JSONObject response) {
		try {
			return new String(Base64.decode(aes.decrypt(response.getString("msg")), Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing msg field, returns an empty string rather than
			// null, so callers test for empty.
			return "";
		}
	}
}
