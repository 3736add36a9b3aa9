/*
 * Mutable holder for an order-creation request. Its one Request carries a user uuid, a product
 * name and two integer amounts, face value and cost. Nothing in these classes reads the fields
 * back.
 */
package com.solmetra.dialback.model;

public class HttpCreateOrderRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String uuid;
		private String productname;
		private int facevalue;
		private int cost;

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public void setProductname(String productname) {
			this.productname = productname;
		}

		public void setFacevalue(int facevalue) {
			this.facevalue = facevalue;
		}

		public void setCost(int cost) {
			this.cost = cost;
		}
	}
}
