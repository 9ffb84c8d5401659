/*
 * Stand-in for the WeChat plug-in's dispatcher, which is not available here: a() is the handler
 * that takes its results; a(e, Intent) dispatches nothing yet.
 */
package com.drarelix.agnag.online.wx.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class c {
	private static Handler handler;

	public static synchronized Handler a() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static boolean a(e handler, Intent intent) {
		return false;
	}
}
