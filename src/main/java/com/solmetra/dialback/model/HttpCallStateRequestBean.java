/*
 * Wraps a request holding only the user's uuid, set through setters and never read back here.
 */
package com.solmetra.dialback.model;

public class HttpCallStateRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String uuid;

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
	}
}
