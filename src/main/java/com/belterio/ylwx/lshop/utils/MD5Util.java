/*
 * Produces MD5 hex digests of UTF-8 text and a reversible Base64 encoding pair. encryption hashes
 * through getMessageDigest, which writes each digest byte as two lowercase hex digits, and MD5
 * uppercases that. For non-empty strings JM and KL undo each other, and both use NO_WRAP so the
 * encoded text has no line breaks.
 */
package com.belterio.ylwx.lshop.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.util.Base64;

/**
 * 描 述:MD5 摘要，以及保存到配置文件时用的可逆编码（JM 编码，KL 还原）
 */
public class MD5Util {

	/**
	 * 作用:32 位大写十六进制的 MD5
	 */
	public static String MD5(String s) {
		return encryption(s).toUpperCase();
	}

	/**
	 * 作用:32 位小写十六进制的 MD5
	 */
	public static String encryption(String s) {
		try {
			return getMessageDigest(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is guaranteed on the platform; the checked exception is rethrown
			// unchecked so the method signature declares none.
			throw new IllegalStateException(e);
		}
	}

	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				// Masking with 0xff turns a negative byte such as -1 into 255, giving "ff"; %02x
				// pads to two digits, so 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 作用:编码，KL 可还原
	 */
	public static String JM(String s) {
		// Null and empty input both map to "", so KL(JM(null)) returns "" rather than null.
		if (s == null || s.length() == 0) {
			return "";
		}
		try {
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 作用:还原 JM 编码的串
	 */
	public static String KL(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		try {
			return new String(Base64.decode(s, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
