/*
 * Each public method turns its arguments into alternating key and value strings. post packs them
 * into a JSON object, sends it with DialbackClient.post to server_rest_url plus the endpoint name,
 * and parses the reply into the given bean type.
 */
package com.solmetra.dialback.utils;

import com.google.gson.Gson;
import com.solmetra.dialback.DialBackApplication;
import com.solmetra.dialback.R;
import com.solmetra.dialback.model.RestCallbackBean;
import com.solmetra.dialback.model.RestCreateClientBean;
import com.solmetra.dialback.model.RestFindClientByMobileBean;
import com.solmetra.dialback.model.RestTemplateSMSBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the VoIP platform (server_rest_url): phone clients, SMS codes and call-backs. Each
 * call returns the parsed reply, or null when the platform can't be reached.
 */
public class RestUtils {

	public final static String CODE_SUCCESS = "000000";
	// The platform's number that shows on the call-back
	public final static String ServerCallNumber = "4008000000";

	public static RestFindClientByMobileBean findClientByMobile(String mobile) {
		return post("findClientByMobile", RestFindClientByMobileBean.class, "mobile", mobile);
	}

	public static RestCreateClientBean createClient(String friendlyName, String clientType, String charge, String mobile) {
		return post("createClient", RestCreateClientBean.class, "friendlyName", friendlyName,
				"clientType", clientType, "charge", charge, "mobile", mobile);
	}

	public static RestTemplateSMSBean templateSMS(String to, String code) {
		return post("templateSMS", RestTemplateSMSBean.class, "to", to, "param", code);
	}

	public static RestCallbackBean callback(String fromClientNumber, String to, String fromSerNum, String toSerNum) {
		return post("callback", RestCallbackBean.class, "fromClient", fromClientNumber, "to", to,
				"fromSerNum", fromSerNum, "toSerNum", toSerNum);
	}

	/**
	 * keysAndValues must alternate key, value; an odd count throws ArrayIndexOutOfBoundsException
	 * before any request, because the loop runs outside the try.
	 */
	private static <T> T post(String path, Class<T> cls, String... keysAndValues) {
		// LinkedHashMap keeps the order the pairs were given, so the JSON fields follow the
		// argument order; a repeated key keeps its first position with its last value.
		Map<String, String> body = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		try {
			String result = DialbackClient.post(
					DialBackApplication.application.getString(R.string.server_rest_url) + path, body);
			System.out.println("Rest response is: " + result);
			// An empty reply also gives null, as Gson's fromJson returns null for empty input.
			return new Gson().fromJson(result, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
