/*
 * Stand-in for the payment gate that the WeChat pay-result activities report to, which is not
 * available here. It is always ready. a(Activity, Intent) turns the pay result that WeChat puts
 * in the intent (extra "errCode") into a BaseResp and hands it to the activity's onResp; an intent
 * without one is no pay result. a(Activity, BaseResp) records the result: paid only when the
 * response says so (errCode 0), unpaid otherwise, logged under the tag "paygate".
 */
package com.emagk.cn.wg.commond.gate.wx;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class c {
	private static final c INSTANCE = new c();
	private boolean paid;

	public static c a() {
		return INSTANCE;
	}

	public boolean a(Activity activity) {
		return true;
	}

	public void a(Activity activity, Intent intent) {
		if (intent.hasExtra("errCode")) {
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra("errCode", -1);
			((IWXAPIEventHandler) activity).onResp(resp);
		}
	}

	public synchronized void a(Activity activity, BaseResp resp) {
		paid = resp.errCode == 0;
		Log.i("paygate", paid ? "paid" : "unpaid");
	}
}
