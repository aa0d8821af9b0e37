/*
 * Encodes bytes as standard Base64 on a single line, without line breaks.
 */
package com.mirolio.pay.dncryp;

import android.util.Base64;

/**
 * Base64编码
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
