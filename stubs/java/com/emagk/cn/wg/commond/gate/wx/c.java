/*
 * Stand-in for the payment gate that the WeChat pay-result activities report to, which is not
 * available here. It is always ready; it handles no intent yet and records no result.
 */
package com.emagk.cn.wg.commond.gate.wx;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class c {
	private static final c INSTANCE = new c();

	public static c a() {
		return INSTANCE;
	}

	public boolean a(Activity activity) {
		return true;
	}

	public void a(Activity activity, Intent intent) {
	}

	public void a(Activity activity, BaseResp resp) {
	}
}
