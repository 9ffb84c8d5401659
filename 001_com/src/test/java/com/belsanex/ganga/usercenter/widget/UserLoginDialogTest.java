/*
 * Checks the login dialog's outcomes. An empty account shows a toast and reports nothing. The
 * right password reports code 2 with username, user id, session id and an empty extend, closes the
 * dialog, stores the session and puts the account in the history. A wrong password reports code 6
 * with empty data, shows a toast and also closes the dialog. The history drop-down lists saved
 * accounts, fills the account field from a pick and deletes an entry through its row's clear
 * button.
 */
package com.belsanex.ganga.usercenter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.YijieUserCenter;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserLoginDialogTest extends UserCenterTestBase {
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
		// The ids in the callback must match what UserInfo holds after login.
		assertEquals(UserInfo.getUserId(), user.getLong("userid"));
		assertEquals(UserInfo.getSessionId(), user.getString("sessionid"));
		assertEquals("", user.getString("extend"));
		assertFalse(dialog.isShowing());
		String session = UserInfo.getSessionId();
		// Clearing the session and running AcessInfo.init again shows the session comes back from
		// storage, not only from memory.
		UserInfo.setSessionId("");
		AcessInfo.init(game);
		assertEquals(session, UserInfo.getSessionId());
		// The account just used is first in the history.
		assertEquals("player01", HistoryAccountsInfo.getHistoryAccount(game).get(0));
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		server.addAccount("player01", "secret1");

		Dialog dialog = logIn("player01", "secret2");

		assertEquals(Integer.valueOf(6), codes.get(0));
		// On failure the data is the empty string, not JSON.
		assertEquals("", data.get(0));
		assertEquals(string("sf_login_error"), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void historyAccountsCanBePickedAndDeleted() throws Exception {
		// Two accounts are saved before the dialog opens, so the drop-down has two rows.
		HistoryAccountsInfo.setHistoryAccount(game, "player01");
		HistoryAccountsInfo.setHistoryAccount(game, "player02");
		YijieUserCenter.login(game, null);
		Dialog dialog = ShadowDialog.getLatestDialog();

		view(dialog, "more_account").performClick();
		ListView list = (ListView) view(dialog, "history_accounts");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// The row is read by position before clicking, so the test does not depend on the
		// history's order.
		String picked = (String) list.getAdapter().getItem(1);
		list.performItemClick(null, 1, 1);
		assertEquals(picked, ((TextView) view(dialog, "account_input")).getText().toString());

		Thread.sleep(1100); // the drop-down button takes one tap a second
		view(dialog, "more_account").performClick();
		// Idling the main looper lets the list lay out its rows, so getChildAt(1) exists.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(1).findViewById(ResourceUtils.getResourceId(game, "clear_account_btn")).performClick();
		// After a delete the list is INVISIBLE, not GONE, and the history drops to a single entry.
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertFalse(HistoryAccountsInfo.getHistoryAccount(game).contains(picked));
		assertEquals(1, HistoryAccountsInfo.getHistoryAccount(game).size());
	}
}
