/*
 * Stand-in for the WeChat plug-in's dispatcher, which is not available here. a(e, Intent) turns
 * the result that WeChat puts in the intent (extras "errCode" and "type") into a response and
 * hands it to the handler; an intent without one dispatches nothing. a() is the handler that takes
 * the results back: it logs each message's bundle under the tag "wxplugin".
 */
package com.drarelix.agnag.online.wx.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class c {
	public static Handler a() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i("wxplugin", "message " + msg.what + " " + msg.obj);
			}
		};
	}

	public static boolean a(e handler, Intent intent) {
		if (!intent.hasExtra("errCode")) {
			return false;
		}
		a resp = new a();
		resp.a = intent.getIntExtra("errCode", -1);
		resp.type = intent.getIntExtra("type", 0);
		handler.a(resp);
		return true;
	}
}
