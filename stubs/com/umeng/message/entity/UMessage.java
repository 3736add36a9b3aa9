// Stand-in for umeng push's UMessage, read from the JSON a push message comes as:
// {"msg_id":"..","body":{"title":"..","text":"..","custom":"..","builder_id":0},"extra":{"key":"value",..}}
// A missing string is null, a missing builder_id 0, a missing extra an empty map.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

	public String msg_id;

	public String title;

	public String text;

	public String custom;

	public int builder_id;

	public Map<String, String> extra = new HashMap<String, String>();

	private final JSONObject raw;

	public UMessage(JSONObject json) {
		raw = json;
		msg_id = json.optString("msg_id", null);
		JSONObject body = json.optJSONObject("body");
		if (body != null) {
			title = body.optString("title", null);
			text = body.optString("text", null);
			custom = body.optString("custom", null);
			builder_id = body.optInt("builder_id");
		}
		JSONObject extras = json.optJSONObject("extra");
		if (extras != null) {
			Iterator<String> keys = extras.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, extras.optString(key));
			}
		}
	}

	public JSONObject getRaw() {
		return raw;
	}
}
