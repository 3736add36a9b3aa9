/*
 * Request holder for registration: uuid, phone, password, invite code and channel, all strings set
 * on the nested Request. The Request is then attached with setRequest. No getters exist, so
 * nothing here reads the values back.
 */
package com.solmetra.dialback.model;

public class HttpRegisterRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String uuid;
		private String phone;
		private String password;
		private String invitecode;
		private String channel;

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setInvitecode(String invitecode) {
			this.invitecode = invitecode;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}
	}
}
