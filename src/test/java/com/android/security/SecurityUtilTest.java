/*
 * Checks SecurityUtil's string encryption in two forms: dataEncrypt/dataDecrypt with no uids, and
 * a uid form whose output decrypts only for the uids given when encrypting. Every call returns a
 * SecurityResult; the tests compare its error code and, on success, the result text.
 */
package com.android.security;

import com.android.security.action.ErrorCode;
import com.android.security.action.SecurityResult;
import com.android.security.action.SecurityUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SecurityUtilTest {

	/**
	 * Digits, Chinese characters and a decimal, so the round trip covers multi-byte UTF-8 text.
	 */
	private static final String TEXT = "13900000001 余额 20.5";

	@Test
	public void encryptsDataThatDecryptsBack() {
		SecurityResult enc = SecurityUtil.dataEncrypt(TEXT);
		assertEquals(ErrorCode.ERROR_NONE, enc.getErrorCode());
		// The 11-digit number must not appear in clear in the encrypted text.
		assertFalse(enc.getResult().contains("13900000001"));
		SecurityResult dec = SecurityUtil.dataDecrypt(enc.getResult());
		assertEquals(ErrorCode.ERROR_NONE, dec.getErrorCode());
		assertEquals(TEXT, dec.getResult());
	}

	@Test
	public void refusesEmptyPlainAndTamperedData() {
		String enc = SecurityUtil.dataEncrypt(TEXT).getResult();
		// A lone space gets ERROR_PARA_IN, so blank text counts as missing input.
		assertEquals(ErrorCode.ERROR_PARA_IN, SecurityUtil.dataEncrypt(" ").getErrorCode());
		assertEquals(ErrorCode.ERROR_PARA_IN, SecurityUtil.dataDecrypt(null).getErrorCode());
		// Text that was never encrypted fails with ERROR_ENCRYPT_DECRYPT, and so does encrypted
		// text cut short by 4 characters.
		assertEquals(ErrorCode.ERROR_ENCRYPT_DECRYPT, SecurityUtil.dataDecrypt(TEXT).getErrorCode());
		assertEquals(ErrorCode.ERROR_ENCRYPT_DECRYPT,
				SecurityUtil.dataDecrypt(enc.substring(0, enc.length() - 4)).getErrorCode());
	}

	@Test
	public void uidDataDecryptsOnlyForTheListedUids() {
		// The uid list "u2,,u3" has an empty middle entry, which must not stop u2 or u3 from
		// decrypting.
		String enc = SecurityUtil.dataEncrypt("u1", "u2,,u3", TEXT).getResult();
		// The uids do not appear in clear in the output.
		assertFalse(enc.contains("u2"));
		for (String uid : new String[]{"u1", "u2", "u3"}) {
			SecurityResult dec = SecurityUtil.dataDecrypt(uid, enc);
			assertEquals(ErrorCode.ERROR_NONE, dec.getErrorCode());
			assertEquals(TEXT, dec.getResult());
		}
		// "u" is a prefix of every listed uid and is still refused.
		assertEquals(ErrorCode.ERROR_ACCOUNT, SecurityUtil.dataDecrypt("u", enc).getErrorCode());
	}

	@Test
	public void uidDataRefusesMissingInputAndDataWithoutUids() {
		String enc = SecurityUtil.dataEncrypt("u1", "u2", TEXT).getResult();
		assertEquals(ErrorCode.ERROR_PARA_IN, SecurityUtil.dataEncrypt("u1", "u2", "").getErrorCode());
		assertEquals(ErrorCode.ERROR_PARA_IN, SecurityUtil.dataDecrypt("", enc).getErrorCode());
		// Data encrypted without uids cannot be opened through the uid form.
		assertEquals(ErrorCode.ERROR_ENCRYPT_DECRYPT,
				SecurityUtil.dataDecrypt("u1", SecurityUtil.dataEncrypt(TEXT).getResult()).getErrorCode());
	}
}
