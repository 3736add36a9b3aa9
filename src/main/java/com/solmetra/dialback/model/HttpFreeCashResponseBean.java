/*
 * Read-only reply to a free-cash claim. It has just the success flag, error code and error text,
 * and carries no content.
 */
package com.solmetra.dialback.model;

public class HttpFreeCashResponseBean {
	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {
		private String succeed;
		private String errorCode;
		private String errorInfo;

		public String getSucceed() {
			return succeed;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorInfo() {
			return errorInfo;
		}
	}
}
