/*
 * Request holder for a call-bill query: the user uuid plus start and stop time strings that bound
 * the period asked for.
 */
package com.solmetra.dialback.model;

public class HttpPhoneBillRequestBean {
	private Request request;

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String uuid;
		private String starttime;
		private String stoptime;

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}

		public void setStoptime(String stoptime) {
			this.stoptime = stoptime;
		}
	}
}
