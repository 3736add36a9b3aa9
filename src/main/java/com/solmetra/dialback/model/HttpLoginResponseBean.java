/*
 * Read-only reply to a login. It holds the success flag, error code and error text, and a Content
 * with a uuid, a phone number, an integer flag and inviter_phone. Every field has a getter only,
 * so nothing here changes them after they are filled.
 */
package com.solmetra.dialback.model;

public class HttpLoginResponseBean {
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
		private String uuid;
		private String phone;
		private int flag;
		private String inviter_phone;

		public String getUuid() {
			return uuid;
		}

		public String getPhone() {
			return phone;
		}

		public int getFlag() {
			return flag;
		}

		public String getInviter_phone() {
			return inviter_phone;
		}
	}
}
