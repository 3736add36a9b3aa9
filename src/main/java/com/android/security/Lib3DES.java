/*
 * Triple-DES ("DESede") helpers that keep keys as Base64 text. initKey generates a key and returns
 * its encoded bytes in Base64, and encrypt and decrypt decode that string back into a key spec
 * before each call. Every call builds a fresh Cipher from the bare algorithm name, so the
 * provider's default mode and padding apply. Data is raw bytes, with Base64 wrappers for
 * ciphertext given or returned as text.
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
 * 3DES简洁版
 * 
 */

public class Lib3DES {

	/**
	 * Wraps the raw key bytes as they are; bytes of the wrong length for DESede are rejected
	 * later, by cipher.init.
	 */
	private static Key toKey(byte[] key) throws Exception {
		return new SecretKeySpec(key, LibUtil.DES3);
	}

	/**
	 * 解密
	 * 
	 * @param data
	 * @param key
	 */
	public static byte[] decrypt(byte[] data, String key) throws Exception {
		Key k = toKey(LibBase64.decryptBASE64(key));
		Cipher cipher = Cipher.getInstance(LibUtil.DES3);
		cipher.init(Cipher.DECRYPT_MODE, k);
		return cipher.doFinal(data);
	}

	/**
	 * 解密
	 * 
	 * @param data
	 * @param key
	 */
	public static byte[] decrypt(String data, String key) throws Exception {
		// Ciphertext given as Base64 text is decoded first, then handled by the byte-array
		// overload.
		return decrypt(LibBase64.decryptBASE64(data), key);
	}

	/**
	 * 加密
	 * 
	 * @param data
	 * @param key
	 */
	public static byte[] encrypt(byte[] data, String key) throws Exception {
		Key k = toKey(LibBase64.decryptBASE64(key));
		Cipher cipher = Cipher.getInstance(LibUtil.DES3);
		cipher.init(Cipher.ENCRYPT_MODE, k);
		return cipher.doFinal(data);
	}

    /**
     * 加密
     * 
     * @param data
     * @param key
     */
    public static String encryptAsString(byte[] data, String key) throws Exception {
        byte[] bytes = encrypt(data, key);
        return LibBase64.encryptBASE64(bytes);
    }
    
	/**
	 * 生成密钥
	 */
	public static String initKey() throws Exception {
		return initKey(null);
	}

	/**
	 * 生成密钥
	 * 
	 * @param seed
	 */
	public static String initKey(String seed) throws Exception {
		SecureRandom secureRandom = null;

		// A Base64 seed feeds the SecureRandom, while null gives an unseeded generator.
		if (seed != null) {
			secureRandom = new SecureRandom(LibBase64.decryptBASE64(seed));
		} else {
			secureRandom = new SecureRandom();
		}

		KeyGenerator kg = KeyGenerator.getInstance(LibUtil.DES3);
		kg.init(secureRandom);

		SecretKey secretKey = kg.generateKey();

		return LibBase64.encryptBASE64(secretKey.getEncoded());
	}

	/**
	 * Round trip demo: a fresh key encrypts and decrypts a fixed string, printing each stage to
	 * standard error.
	 */
	public void test() throws Exception {
		String inputStr = "abcdefg";
		String key = Lib3DES.initKey();
		System.err.println("原文:\t" + inputStr);
		System.err.println("密钥:\t" + key);
		byte[] inputData = inputStr.getBytes();
		inputData = Lib3DES.encrypt(inputData, key);
		System.err.println("加密后:\t" + LibBase64.encryptBASE64(inputData));
		byte[] outputData = Lib3DES.decrypt(inputData, key);
		String outputStr = new String(outputData);
		System.err.println("解密后:\t" + outputStr);
	}
}
