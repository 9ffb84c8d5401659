/*
 * Stand-in for the MiGu partner sign-in SDK, which is not available here: its accounts are those
 * its register made (standin.PartnerAccounts); it offers no password recovery.
 */
package com.misdk.sdk;

import android.app.Activity;

import org.json.JSONObject;

import standin.PartnerAccounts;

public class MISDK {
	private static final PartnerAccounts ACCOUNTS = new PartnerAccounts("mi");

	public static int register(Activity activity) {
		return ACCOUNTS.register(activity);
	}

	public static int findPassword(Activity activity) {
		return 0;
	}

	public static JSONObject login(String channelId, String appKey, String subChannelId, String account,
			String password) {
		return ACCOUNTS.login(account, password);
	}
}
