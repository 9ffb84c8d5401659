/*
 * Stand-in for the Haoshijie partner sign-in SDK, which is not available here. It signs in only
 * accounts it holds; it has none yet, so every sign-in and registration fails.
 */
package com.haoshijie.sdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class HSJSDK {
	private static final Map<String, String> ACCOUNTS = new HashMap<String, String>();

	public static JSONObject register(Activity activity, String username, String pwd, String ts, String sign,
			String key, String channelId) throws JSONException {
		return new JSONObject().put("code", "1");
	}

	public static JSONObject login(String channelId, String subChannelId, String ts, String sign, String key,
			String account, String pwd) {
		try {
			boolean known = pwd != null && pwd.equals(ACCOUNTS.get(account));
			return new JSONObject().put("code", known ? "0" : "1");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
