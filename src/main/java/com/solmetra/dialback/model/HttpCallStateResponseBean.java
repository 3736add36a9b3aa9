/*
 * Read-only envelope for a call-state reply. It holds a Response with a success flag, an error
 * code and error text, and a Content with an integer state. Nothing in these classes assigns the
 * fields.
 */
package com.solmetra.dialback.model;

public class HttpCallStateResponseBean {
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
		private int state;

		public int getState() {
			return state;
		}
	}
}
