/*
 * Read-only reply to a points-record query. It holds the success flag, error code and error text,
 * and a content list of entries.
 */
package com.solmetra.dialback.model;

import java.util.List;

public class HttpPointsRecondResponseBean {
	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {
		private String succeed;
		private String errorCode;
		private String errorInfo;
		private List<PointsRecondBean> content;

		public String getSucceed() {
			return succeed;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorInfo() {
			return errorInfo;
		}

		public List<PointsRecondBean> getContent() {
			return content;
		}
	}

	/**
	 * One points entry with time, points and reason, all strings. Summing points therefore means
	 * parsing each value first.
	 */
	public static class PointsRecondBean {
		private String time;
		private String points;
		private String reason;

		public String getTime() {
			return time;
		}

		public String getPoints() {
			return points;
		}

		public String getReason() {
			return reason;
		}
	}
}
