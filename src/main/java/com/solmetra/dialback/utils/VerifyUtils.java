/*
 * Accepts only eleven digits whose first is 1 and second 3 to 9; null gives false.
 */
package com.solmetra.dialback.utils;

import java.util.regex.Pattern;

public class VerifyUtils {

	/**
	 * 11位大陆手机号
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
