/*
 * Starts the WeChat result activities under Robolectric with an intent carrying errCode and type,
 * and reads their results back from the log tags the result receivers write to. Both pay-result
 * activities log paid for errCode 0 and unpaid for -2 under paygate. The plug-in handler posts its
 * result as message 15, with a bundle holding errCode and type. The app's registered receiver for
 * WeChat's refresh broadcast must be WXAppRegister.
 */
package com.belsanex.ganga.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dranevik.cn.gate.wx.ruiyitongda.wxapi.WXAppRegister;
import com.drarelix.agnag.online.wx.api.WXPluginEventHandlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatHandlersTest {
	/** Starts the activity with a WeChat result; it finishes, and is not destroyed (that ends the process). */
	private static Activity start(Class<? extends Activity> type, int errCode) {
		// Type 1 is set on every start and shows up in the plug-in handler's bundle for message
		// 15.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("errCode", errCode).putExtra("type", 1);
		Activity activity = Robolectric.buildActivity(type, intent).create().get();
		// Each handler must finish during create, so a start that fails to finish stops the test
		// here rather than at the log check.
		assertTrue(activity.isFinishing());
		return activity;
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Takes the newest message under the tag; it throws an index error if nothing was logged.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void bothPayEntriesHandTheResultToTheGate() {
		start(com.yj.cn.pg.ps.wxapi.WXPayEntryActivity.class, 0);
		assertEquals("paid", lastLog("paygate"));
		start(com.dranevik.cn.gate.wx.ruiyitongda.wxapi.WXPayEntryActivity.class, -2);
		assertEquals("unpaid", lastLog("paygate"));
	}

	@Test
	public void thePluginHandlerPostsTheResultAsMessage15() {
		start(WXPluginEventHandlerActivity.class, 0);
		// The message is posted to the main looper, so it is logged only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("message 15 Bundle[{errCode=0, type=1}]", lastLog("wxplugin"));
	}

	@Test
	public void theAppRegisterReceivesItsBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		assertTrue(shadowOf(app).hasReceiverForIntent(refresh));
		// Only the first receiver for the action is checked.
		assertTrue(shadowOf(app).getReceiversForIntent(refresh).get(0) instanceof WXAppRegister);
		app.sendBroadcast(refresh);
		// Idling delivers the broadcast; the test asserts nothing about what the receiver does
		// with it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
