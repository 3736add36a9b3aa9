/*
 * Request holder for an account lookup; its only field is the phone number.
 */
package com.solmetra.dialback.model;

public class HttpGetAccountRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String phone;

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}
}
