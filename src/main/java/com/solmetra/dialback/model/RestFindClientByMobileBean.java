/*
 * Read-only reply to a lookup by mobile number. It holds a response code and the matching client,
 * reduced to its client number.
 */
package com.solmetra.dialback.model;

public class RestFindClientByMobileBean {
	private Resp resp;

	public Resp getResp() {
		return resp;
	}

	public static class Resp {
		private String respCode;
		private Client client;

		public String getRespCode() {
			return respCode;
		}

		public Client getClient() {
			return client;
		}
	}

	public static class Client {
		private String clientNumber;

		public String getClientNumber() {
			return clientNumber;
		}
	}
}
