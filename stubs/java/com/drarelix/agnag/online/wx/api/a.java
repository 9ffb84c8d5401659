/*
 * Stand-in for the WeChat plug-in's response object, which is not available here: field a is the
 * result code (0 is success), a() the response type (1 is a sign-in), a(Bundle) puts both into a
 * bundle under "errCode" and "type".
 */
package com.drarelix.agnag.online.wx.api;

import android.os.Bundle;

public class a {
	public int a;
	int type;

	public int a() {
		return type;
	}

	public void a(Bundle bundle) {
		bundle.putInt("errCode", a);
		bundle.putInt("type", type);
	}
}
