/*
 * Request holder for a free-cash claim: the user uuid, the imei string and an integer amount, each
 * set through the nested Request.
 */
package com.solmetra.dialback.model;

public class HttpFreeCashRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String uuid;
		private String imei;
		private int amount;

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}
	}
}
