/*
 * Hashes bytes with MD5 and returns 32 lowercase hex characters, or null if hashing throws.
 */
package com.mirolio.pay.dncryp;

import java.security.MessageDigest;

/**
 * MD5摘要，小写十六进制
 */
public class MD5 {

	public static String getMessageDigest(byte[] buffer) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
				// Masking with 0xff prints negative bytes as two digits, e.g. -1 as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
