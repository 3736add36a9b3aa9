/*
 * Each public method names a server endpoint and hands its bean to send, which appends that name
 * to the server_url string resource. post then does the whole round trip on the calling thread and
 * returns the raw reply text, leaving parsing to the caller. RestUtils reuses post for its own
 * server, so post's behaviour is shared by both clients.
 */
package com.solmetra.dialback.utils;

import com.google.gson.Gson;
import com.solmetra.dialback.DialBackApplication;
import com.solmetra.dialback.R;
import com.solmetra.dialback.model.HttpBalanceRequestBean;
import com.solmetra.dialback.model.HttpCallStateRequestBean;
import com.solmetra.dialback.model.HttpCreateOrderRequestBean;
import com.solmetra.dialback.model.HttpDepositRequestBean;
import com.solmetra.dialback.model.HttpDepositRecondRequestBean;
import com.solmetra.dialback.model.HttpDownloadStatRequestBean;
import com.solmetra.dialback.model.HttpExchangeRequestBean;
import com.solmetra.dialback.model.HttpFreeCashRequestBean;
import com.solmetra.dialback.model.HttpGetAccountRequestBean;
import com.solmetra.dialback.model.HttpInviteRecondRequestBean;
import com.solmetra.dialback.model.HttpLastVersionRequestBean;
import com.solmetra.dialback.model.HttpLoginRequestBean;
import com.solmetra.dialback.model.HttpPhoneBillRequestBean;
import com.solmetra.dialback.model.HttpPointsRecondRequestBean;
import com.solmetra.dialback.model.HttpRegisterRequestBean;
import com.solmetra.dialback.model.HttpResetPasswdRequestBean;
import com.solmetra.dialback.model.HttpShareRequestBean;
import com.solmetra.dialback.model.HttpSignRequestBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the app's server: each call POSTs its request bean as JSON to server_url + the
 * method name and returns the reply body.
 */
public class DialbackClient {

	public String register(HttpRegisterRequestBean bean) throws IOException {
		return send("register", bean);
	}

	public String login(HttpLoginRequestBean bean) throws IOException {
		return send("login", bean);
	}

	public String deposit(HttpDepositRequestBean bean) throws IOException {
		return send("deposit", bean);
	}

	public String depositRecond(HttpDepositRecondRequestBean bean) throws IOException {
		return send("depositRecond", bean);
	}

	public String phoneBill(HttpPhoneBillRequestBean bean) throws IOException {
		return send("phoneBill", bean);
	}

	public String balance(HttpBalanceRequestBean bean) throws IOException {
		return send("balance", bean);
	}

	public String getAccount(HttpGetAccountRequestBean bean) throws IOException {
		return send("getAccount", bean);
	}

	public String resetPasswd(HttpResetPasswdRequestBean bean) throws IOException {
		return send("resetPasswd", bean);
	}

	public String callState(HttpCallStateRequestBean bean) throws IOException {
		return send("callState", bean);
	}

	public String freeCash(HttpFreeCashRequestBean bean) throws IOException {
		return send("freeCash", bean);
	}

	public String lastVersion(HttpLastVersionRequestBean bean) throws IOException {
		return send("lastVersion", bean);
	}

	public String downloadStat(HttpDownloadStatRequestBean bean) throws IOException {
		return send("downloadStat", bean);
	}

	public String createOrder(HttpCreateOrderRequestBean bean) throws IOException {
		return send("createOrder", bean);
	}

	public String sign(HttpSignRequestBean bean) throws IOException {
		return send("sign", bean);
	}

	public String share(HttpShareRequestBean bean) throws IOException {
		return send("share", bean);
	}

	public String exchange(HttpExchangeRequestBean bean) throws IOException {
		return send("exchange", bean);
	}

	public String pointsRecond(HttpPointsRecondRequestBean bean) throws IOException {
		return send("pointsRecond", bean);
	}

	public String inviteRecond(HttpInviteRecondRequestBean bean) throws IOException {
		return send("inviteRecond", bean);
	}

	private String send(String method, Object bean) throws IOException {
		// server_url + method is the whole URL; nothing is put between them, so the resource has
		// to carry any trailing separator.
		return post(DialBackApplication.application.getString(R.string.server_url) + method, bean);
	}

	/**
	 * Package-private so RestUtils can call it. Every exception, including the IOException that
	 * getInputStream throws for an HTTP error status, reaches the caller, and the finally block
	 * disconnects in every case.
	 */
	static String post(String url, Object bean) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// Gson writes the bean's fields, or a Map's entries, as one JSON object; the bytes are
			// UTF-8 to match the declared charset.
			out.write(new Gson().toJson(bean).getBytes("UTF-8"));
			// Closing the output stream ends the request body; the reply is read only after that.
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads 4096-byte chunks until read returns -1 at the end of the body; an empty body
			// gives an empty string.
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			// The reply is always decoded as UTF-8, whatever charset the server names.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
