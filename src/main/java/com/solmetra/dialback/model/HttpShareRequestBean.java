/*
 * Request holder for a share: the user uuid and an integer source, whose values are not defined
 * here.
 */
package com.solmetra.dialback.model;

public class HttpShareRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String uuid;
		private int source;

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public void setSource(int source) {
			this.source = source;
		}
	}
}
