/*
 * Request holder for a deposit: the user uuid and a card number, both set through the nested
 * Request's setters.
 */
package com.solmetra.dialback.model;

public class HttpDepositRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String uuid;
		private String cardno;

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public void setCardno(String cardno) {
			this.cardno = cardno;
		}
	}
}
