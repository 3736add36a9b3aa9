/*
 * Read-only reply to a deposit. It holds the success flag, error code and error text, and a
 * Content with the amount as a string. There are getters only; nothing here writes the fields.
 */
package com.solmetra.dialback.model;

public class HttpDepositResponseBean {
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
		private String amount;

		public String getAmount() {
			return amount;
		}
	}
}
