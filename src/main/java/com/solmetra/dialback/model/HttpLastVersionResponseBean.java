/*
 * Read-only reply to the latest-version query. AppUpdateUtils reads Content only when getSucceed
 * equals HttpUtils.CODE_SUCCESS. It then compares versioncode with the installed code and shows
 * versionname and description in its dialog.
 */
package com.solmetra.dialback.model;

public class HttpLastVersionResponseBean {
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
		/**
		 * This is an int, so it is compared directly with the installed versionCode;
		 * AppUpdateUtils offers an update only when this value is larger.
		 */
		private int versioncode;
		private String versionname;
		private String description;
		private String url;

		public int getVersioncode() {
			return versioncode;
		}

		public String getVersionname() {
			return versionname;
		}

		public String getDescription() {
			return description;
		}

		public String getUrl() {
			return url;
		}
	}
}
