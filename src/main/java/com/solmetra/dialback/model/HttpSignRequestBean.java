/*
 * Request holder for a sign request: the user uuid and the imei string, both set on the nested
 * Request.
 */
package com.solmetra.dialback.model;

public class HttpSignRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String uuid;
		private String imei;

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}
	}
}
