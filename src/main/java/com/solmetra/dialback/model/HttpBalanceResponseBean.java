/*
 * Holds a balance reply: a response with a succeed flag, an error code, error text and content
 * with balance, points and issign. Only getters exist, so the fields are filled from outside this
 * code.
 */
package com.solmetra.dialback.model;

public class HttpBalanceResponseBean {
	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {
		private String succeed;
		private String errorCode;
		private String errorInfo;
		private Content content;

		public String getSucceed() {
			return succeed;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorInfo() {
			return errorInfo;
		}

		public Content getContent() {
			return content;
		}
	}

	public static class Content {
		private String balance;
		private String points;
		private int issign;

		public String getBalance() {
			return balance;
		}

		public String getPoints() {
			return points;
		}

		public int getIssign() {
			return issign;
		}
	}
}
