/*
 * Stand-in for the Haoshijie partner sign-in SDK, which is not available here. register keeps
 * the account with the password digest the game sends; login signs in only such an account with
 * the same digest. Both check the request's sign, the MD5 of the URL-encoded fields and key.
 * Answers: code "0" (with data.rid, the partner user id, on login), "1" refused, "2" bad sign.
 */
package com.haoshijie.sdk;

import android.app.Activity;

import com.belsanex.ganga.usercenter.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HSJSDK {
	private static final Map<String, String> ACCOUNTS = new HashMap<String, String>();

	private static String sign(String raw) throws UnsupportedEncodingException {
		return MD5Util.MD5(URLEncoder.encode(raw, "UTF-8"));
	}

	public static synchronized JSONObject register(Activity activity, String username, String pwd, String ts,
			String sign, String key, String channelId) throws JSONException, UnsupportedEncodingException {
		String code = !sign.equals(sign(username + pwd + ts + key)) ? "2" : ACCOUNTS.containsKey(username) ? "1" : "0";
		if (code.equals("0")) {
			ACCOUNTS.put(username, pwd);
		}
		return new JSONObject().put("code", code);
	}

	public static synchronized JSONObject login(String channelId, String subChannelId, String ts, String sign,
			String key, String account, String pwd) throws UnsupportedEncodingException {
		try {
			if (!sign.equals(sign(account + pwd + channelId + subChannelId + ts + key))) {
				return new JSONObject().put("code", "2");
			}
			if (!pwd.equals(ACCOUNTS.get(account))) {
				return new JSONObject().put("code", "1");
			}
			return new JSONObject().put("code", "0").put("data", new JSONObject().put("rid", "hsj-" + account));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
