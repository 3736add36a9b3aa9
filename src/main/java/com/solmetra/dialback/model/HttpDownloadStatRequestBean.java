/*
 * Request holder for reporting a download: user uuid, package name and version code, all strings.
 * These match the three strings AppUpdateService passes to HttpUtils.downloadStat.
 */
package com.solmetra.dialback.model;

public class HttpDownloadStatRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String uuid;
		private String packagename;
		private String versioncode;

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public void setPackagename(String packagename) {
			this.packagename = packagename;
		}

		public void setVersioncode(String versioncode) {
			this.versioncode = versioncode;
		}
	}
}
