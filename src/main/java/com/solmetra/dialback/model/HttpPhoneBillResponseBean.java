/*
 * Read-only reply to a call-bill query. It holds the success flag, error code and error text, a
 * list of bill entries, and a fee total kept as a string.
 */
package com.solmetra.dialback.model;

import java.util.List;

public class HttpPhoneBillResponseBean {
	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {
		private String succeed;
		private String errorCode;
		private String errorInfo;
		private List<PhoneBillBean> content;
		private String feesum;

		public String getSucceed() {
			return succeed;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorInfo() {
			return errorInfo;
		}

		public List<PhoneBillBean> getContent() {
			return content;
		}

		public String getFeesum() {
			return feesum;
		}
	}

	/**
	 * One billed call: called number, name, time, an integer duration and the fee as a string.
	 */
	public static class PhoneBillBean {
		private String called;
		private String name;
		private String time;
		private int duration;
		private String fee;

		public String getCalled() {
			return called;
		}

		public String getName() {
			return name;
		}

		public String getTime() {
			return time;
		}

		public int getDuration() {
			return duration;
		}

		public String getFee() {
			return fee;
		}

		/**
		 * This is the only setter on any reply bean here, so the name of an entry can be replaced
		 * after the reply is read.
		 */
		public void setName(String name) {
			this.name = name;
		}
	}
}
