/*
 * Encrypts and decrypts bytes or text with AES, where the key is any string turned into key bytes
 * by LibMD5. Every public call goes through toKey and then builds a fresh Cipher in the needed
 * mode. The String variants wrap this with UTF-8 and LibBase64, so encryptAsString pairs with
 * decryptAsString(String, String) and encrypt pairs with decrypt. initKey stands apart and only
 * produces random key text.
 */
package com.android.security;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * AES简洁版
 * 
 * 密钥为任意字符串，取其UTF-8字节的MD5摘要作为AES密钥
 * 
 */

public class LibAES {

	/**
	 * The MD5 digest is 16 bytes, so each key string yields a 128-bit AES key, and the same string
	 * always yields the same key.
	 */
	private static Key toKey(String key) throws Exception {
		SecretKey secretKey = new SecretKeySpec(LibMD5.encryptMD5(key.getBytes(LibUtil.EncodeUTF8)), LibUtil.AES);
		return secretKey;
	}

	/**
	 * 解密
	 * 
	 * @param data
	 * @param key
	 */
	public static byte[] decrypt(byte[] data, String key) throws Exception {
		// A new Cipher per call keeps no state between calls, so these static methods share
		// nothing that would need locking.
		Cipher cipher = Cipher.getInstance(LibUtil.AES);
		cipher.init(Cipher.DECRYPT_MODE, toKey(key));
		return cipher.doFinal(data);
	}

	/**
	 * 解密
	 * 
	 * @param data
	 * @param key
	 */
	public static String decryptAsString(byte[] data, String key) throws Exception {
		return new String(decrypt(data, key), LibUtil.EncodeUTF8);
	}

	/**
	 * 解密
	 * 
	 * @param data Base64密文
	 * @param key
	 */
	public static String decryptAsString(String data, String key) throws Exception {
		// Expects Base64 text such as encryptAsString returns.
		return decryptAsString(LibBase64.decryptBASE64(data), key);
	}

	/**
	 * 加密
	 * 
	 * @param data
	 * @param key
	 */
	public static byte[] encrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(LibUtil.AES);
		cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
		return cipher.doFinal(data);
	}

	/**
	 * 加密
	 * 
	 * @param data
	 * @param key
	 */
	public static byte[] encrypt(String data, String key) throws Exception {
		return encrypt(data.getBytes(LibUtil.EncodeUTF8), key);
	}

	/**
	 * 加密，以Base64文本返回
	 * 
	 * @param data
	 * @param key
	 */
	public static String encryptAsString(String data, String key) throws Exception {
		return LibBase64.encryptBASE64(encrypt(data, key));
	}

	/**
	 * 生成密钥
	 */
	public static String initKey() throws Exception {
		KeyGenerator kg = KeyGenerator.getInstance(LibUtil.AES);
		kg.init(128, new SecureRandom());

		SecretKey secretKey = kg.generateKey();

		// The text is Base64 of raw key bytes. Passed as key to the methods above, it is hashed by
		// toKey like any other string rather than decoded.
		return LibBase64.encryptBASE64(secretKey.getEncoded());
	}
}
