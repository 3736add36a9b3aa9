/*
 * Read-only reply to an invite-record query. It holds the success flag, error code and error text,
 * and a content list of entries.
 */
package com.solmetra.dialback.model;

import java.util.List;

public class HttpInviteRecondResponseBean {
	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {
		private String succeed;
		private String errorCode;
		private String errorInfo;
		private List<InviteRecondBean> content;

		public String getSucceed() {
			return succeed;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorInfo() {
			return errorInfo;
		}

		public List<InviteRecondBean> getContent() {
			return content;
		}
	}

	/**
	 * One invite entry: a time and a phone number, both kept as strings.
	 */
	public static class InviteRecondBean {
		private String time;
		private String phone;

		public String getTime() {
			return time;
		}

		public String getPhone() {
			return phone;
		}
	}
}
