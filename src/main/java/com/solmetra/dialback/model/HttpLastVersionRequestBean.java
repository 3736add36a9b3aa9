/*
 * Request holder for the latest-version query: a package name and an integer type. These match the
 * two values AppUpdateUtils passes to HttpUtils.lastVersion.
 */
package com.solmetra.dialback.model;

public class HttpLastVersionRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String packagename;
		private int type;

		public void setPackagename(String packagename) {
			this.packagename = packagename;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
