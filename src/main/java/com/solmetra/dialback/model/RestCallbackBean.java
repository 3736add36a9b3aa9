/*
 * Read-only callback reply reduced to a single field: the response code string.
 */
package com.solmetra.dialback.model;

public class RestCallbackBean {
	private Resp resp;

	public Resp getResp() {
		return resp;
	}

	public static class Resp {
		private String respCode;

		public String getRespCode() {
			return respCode;
		}
	}
}
