package com.belsanex.ganga.usercenter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.YijieUserCenter;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserLoginDialogTest extends UserCenterTestBase {
	private Dialog logIn(String account, String password) throws Exception {
		YijieUserCenter.login(game, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, "account_input", account);
		type(dialog, "password_input", password);
		view(dialog, "btn_login_immediately").performClick();
		waitForCallback();
		return dialog;
	}

	@Test
	public void emptyAccountIsRefused() {
		YijieUserCenter.login(game, null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UserLoginDialog);
		view(dialog, "btn_login_immediately").performClick();
		assertEquals(string("sf_account_input_empty"), ShadowToast.getTextOfLatestToast());
		assertTrue(codes.isEmpty());
	}

	@Test
	public void rightPasswordLogsInAndIsSaved() throws Exception {
		server.addAccount("player01", "secret1");

		Dialog dialog = logIn("player01", "secret1");

		assertEquals(Integer.valueOf(2), codes.get(0));
		JSONObject user = new JSONObject(data.get(0));
		assertEquals("player01", user.getString("username"));
		assertEquals(UserInfo.getUserId(), user.getLong("userid"));
		assertEquals(UserInfo.getSessionId(), user.getString("sessionid"));
		assertEquals("", user.getString("extend"));
		assertFalse(dialog.isShowing());
		String session = UserInfo.getSessionId();
		UserInfo.setSessionId("");
		AcessInfo.init(game);
		assertEquals(session, UserInfo.getSessionId());
		assertEquals("player01", HistoryAccountsInfo.getHistoryAccount(game).get(0));
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		server.addAccount("player01", "secret1");

		Dialog dialog = logIn("player01", "secret2");

		assertEquals(Integer.valueOf(6), codes.get(0));
		assertEquals("", data.get(0));
		assertEquals(string("sf_login_error"), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}
}
