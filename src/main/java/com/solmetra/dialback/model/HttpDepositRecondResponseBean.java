/*
 * Read-only reply to a deposit-record query. It holds the success flag, error code and error text,
 * and a content list of entries.
 */
package com.solmetra.dialback.model;

import java.util.List;

public class HttpDepositRecondResponseBean {
	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {
		private String succeed;
		private String errorCode;
		private String errorInfo;
		private List<DepositRecondBean> content;

		public String getSucceed() {
			return succeed;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorInfo() {
			return errorInfo;
		}

		public List<DepositRecondBean> getContent() {
			return content;
		}
	}

	/**
	 * One deposit entry. Time and amount are both kept as strings, so any arithmetic on the amount
	 * needs parsing first.
	 */
	public static class DepositRecondBean {
		private String time;
		private String amount;

		public String getTime() {
			return time;
		}

		public String getAmount() {
			return amount;
		}
	}
}
