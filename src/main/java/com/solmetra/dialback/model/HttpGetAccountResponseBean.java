/*
 * Read-only reply to an account lookup. It holds only the success flag, error code and error text,
 * so the outcome is all it reports.
 */
package com.solmetra.dialback.model;

public class HttpGetAccountResponseBean {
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
