/*
 * Carries an error code and a result string; the code starts at ErrorCode.ERROR_NONE and the
 * result stays null until set.
 */
package com.android.security.action;

/**
 * 加密解密结果：errorCode为ErrorCode.ERROR_NONE时result有效
 */
public class SecurityResult {

	private int errorCode = ErrorCode.ERROR_NONE;

	private String result;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
