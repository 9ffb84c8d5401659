/*
 * Stand-in for the MiGu partner sign-in SDK, which is not available here. It signs in only
 * accounts it holds; it has none yet, so every sign-in, registration and password reset fails.
 */
package com.misdk.sdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MISDK {
	private static final Map<String, String> ACCOUNTS = new HashMap<String, String>();

	public static int register(Activity activity) {
		return 0;
	}

	public static int findPassword(Activity activity) {
		return 0;
	}

	public static JSONObject login(String channelId, String appKey, String subChannelId, String account,
			String password) {
		JSONObject result = new JSONObject();
		try {
			boolean known = password != null && password.equals(ACCOUNTS.get(account));
			result.put("result", known ? "1" : "0");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
