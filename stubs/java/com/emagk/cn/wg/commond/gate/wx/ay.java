/*
 * Stand-in for the payment gate's error report, which is not available here: it logs the message.
 */
package com.emagk.cn.wg.commond.gate.wx;

import android.util.Log;

public class ay {
	public static void a(String message) {
		Log.e("paygate", message);
	}
}
