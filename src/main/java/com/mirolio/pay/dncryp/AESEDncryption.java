/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. Plaintext is UTF-8 and
 * ciphertext travels as single-line Base64. The no-arg constructor uses the iv and key from
 * Common. A fresh Cipher is built on every call, so no cipher state carries over between calls.
 */
package com.mirolio.pay.dncryp;

import android.util.Base64;

import com.mirolio.pay.common.Common;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(CBC/PKCS5Padding)加解密，密文以Base64表示
 */
public class AESEDncryption {
	private final byte[] iv;
	private final byte[] key;

	public AESEDncryption() {
		this(Common.iv, Common.SecretKey);
	}

	public AESEDncryption(String iv, String key) {
		// Bytes come from the default charset, so a multi-byte character changes the length that
		// AES checks.
		this.iv = iv.getBytes();
		this.key = key.getBytes();
	}

	public String encrypt(String data) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String data) throws Exception {
		// Throws on the wrong key, bad Base64 or bad padding; the caller decides the fallback.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
