/*
 * Request holder for an exchange: the user uuid plus two integers, points used and fee, all set
 * through the nested Request.
 */
package com.solmetra.dialback.model;

public class HttpExchangeRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String uuid;
		private int usedpoints;
		private int fee;

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public void setUsedpoints(int usedpoints) {
			this.usedpoints = usedpoints;
		}

		public void setFee(int fee) {
			this.fee = fee;
		}
	}
}
