/*
 * Converts between bytes and Base64 text through the imported codec, treating the text side as
 * UTF-8.
 */
package com.android.security;

import it.sauronsoftware.base64.Base64;

public class LibBase64 {
    public static byte[] decryptBASE64(String data) throws Exception {
		return Base64.decode(data.getBytes(LibUtil.EncodeUTF8));
	}

	public static String encryptBASE64(byte[] data) throws Exception {
		return new String(Base64.encode(data),LibUtil.EncodeUTF8);
	}
}
