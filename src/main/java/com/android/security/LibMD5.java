/*
 * Computes MD5 digests of bytes, or of UTF-8 text returned as lower-case hex; the text form builds
 * on the byte form.
 */
package com.android.security;

import java.security.MessageDigest;

/**
 * 
 * MD5摘要
 * 
 */

public class LibMD5 {

	/**
	 * MD5摘要
	 * 
	 * @param data
	 */
	public static byte[] encryptMD5(byte[] data) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance(LibUtil.KEY_MD5);
		md5.update(data);
		return md5.digest();
	}

	/**
	 * MD5摘要，以小写十六进制文本返回
	 * 
	 * @param data
	 */
	public static String encryptMD5AsString(String data) throws Exception {
		byte[] bytes = encryptMD5(data.getBytes(LibUtil.EncodeUTF8));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The & 0xff stops sign extension and %02x pads, so byte -1 gives "ff" and byte 10
			// gives "0a"; 16 digest bytes give 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
