/*
 * Checks what login does when a session is saved. After a real login, a second login shows
 * AutoLoginDialog and reports code 2 with the username, without the login dialog. A saved session
 * the server rejects falls back to UserLoginDialog with the sf_login_error toast and no callback.
 * The change_accout button reports code 7 and closes the dialog, and the next login then shows
 * UserLoginDialog.
 */
package com.belsanex.ganga.usercenter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.YijieUserCenter;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AutoLoginDialogTest extends UserCenterTestBase {
	@Test
	public void aSavedSessionLogsInWithoutTheLoginDialog() throws Exception {
		server.addAccount("player01", "secret1");
		logIn("player01", "secret1");

		YijieUserCenter.login(game, null);

		// There is no wait before this check, so the dialog must already be shown when the login
		// call returns.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
		waitForCallbacks(2);
		assertEquals(Integer.valueOf(2), codes.get(1));
		assertEquals("player01", new JSONObject(data.get(1)).getString("username"));
	}

	@Test
	public void aSessionTheServerDoesNotKnowFallsBackToTheLoginDialog() throws Exception {
		// The session is saved only on the device; the server never issued it.
		UserInfo.setUserName("player01");
		UserInfo.setSessionId("stale");
		AcessInfo.savaUserLoginInfo(game, false);

		YijieUserCenter.login(game, null);

		waitForDialog(UserLoginDialog.class);
		assertEquals(string("sf_login_error"), ShadowToast.getTextOfLatestToast());
		assertTrue(codes.isEmpty());
	}

	@Test
	public void changeAccountLogsOut() throws Exception {
		server.addAccount("player01", "secret1");
		logIn("player01", "secret1");
		YijieUserCenter.login(game, null);
		Dialog auto = ShadowDialog.getLatestDialog();

		view(auto, "change_accout").performClick();

		waitForCallbacks(2);
		assertEquals(Integer.valueOf(7), codes.get(1));
		waitFor(() -> !auto.isShowing());
		// Closing the dialog brings no further callback, only the login's and the logout's.
		assertEquals(2, codes.size());
		YijieUserCenter.login(game, null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof UserLoginDialog);
	}
}
