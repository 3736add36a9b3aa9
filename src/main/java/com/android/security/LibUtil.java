/*
 * Shared algorithm names, map key labels and the text encoding for the security classes; Lib3DES
 * takes its cipher name and LibBase64 its charset from here.
 */
package com.android.security;

public class LibUtil {

	public static final String KEY_RSA = "RSA";
	public static final String KEY_DSA = "DSA";
	public static final String KEY_MAC = "HmacMD5";
	public static final String KEY_SHA = "SHA";

	public static final String KEY_MD5 = "MD5";
	/**
	 * JCA name for triple DES, used for the key spec, the cipher and the key generator alike.
	 */
	public static final String DES3 = "DESede";
	public static final String DES = "DES";
	public static final String AES = "AES";
	// 以下DSA/RSA部分
	public static final String PUBLIC_KEY_DSA = "DSAPublicKey";
	public static final String PRIVATE_KEY_DSA = "DSAPrivateKey";
	public static final String PUBLIC_KEY_RSA = "RSAPublicKey";
	public static final String PRIVATE_KEY_RSA = "RSAPrivateKey";
	/**
	 * The concatenation yields "MD5withRSA", a standard JCA signature algorithm name.
	 */
	public static final String SIGNATURE_RSA = KEY_MD5 + "with" + KEY_RSA;

	public static final String KEY_DH = "DH";
	/**
	 * 公钥
	 */
	public static final String PUBLIC_KEY_DH = "DHPublicKey";
	/**
	 * 私钥
	 */
	public static final String PRIVATE_KEY_DH = "DHPrivateKey";

	public static final String PBE_DES = "PBEWITHMD5andDES";

	/**
	 * 密钥
	 */
	public static final String SECRET_DH = DES;

	public static final String EncodeUTF8 = "UTF-8";
}
