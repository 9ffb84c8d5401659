/*
 * Checks real-name registration for a logged-in player and the anti-addiction query that reports
 * on it. An unregistered player is reported as result=0. After a valid Chinese name and ID number
 * the dialog closes and the query reports result=2, and no log line contains the name or the
 * number, even with debug logging on. A non-Chinese name, or an ID number that differs only in its
 * last digit, keeps the dialog open with the matching error text. A query without a login only
 * shows a toast and answers nothing.
 */
package com.belsanex.ganga.usercenter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.YijieUserCenter;
import com.belsanex.ganga.usercenter.utils.LogHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Real-name registration and the anti-addiction query that answers from it. */
public class RealNameRegisterDialogTest extends UserCenterTestBase {
	/**
	 * Holds what the query callback hands back, as key=value strings; status() clears it before
	 * each query.
	 */
	private final List<String> answers = new ArrayList<String>();

	private Dialog register(String name, String idNumber) {
		YijieUserCenter.realNameRegister(game);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, "realname_input", name);
		type(dialog, "id_card_input", idNumber);
		view(dialog, "regist_btn").performClick();
		return dialog;
	}

	/**
	 * Waits for the first answer because it arrives through the callback, then returns only that
	 * one.
	 */
	private String status() throws Exception {
		answers.clear();
		YijieUserCenter.antiAddictionQuery(game, (key, value) -> answers.add(key + "=" + value));
		waitFor(() -> !answers.isEmpty());
		return answers.get(0);
	}

	@Test
	public void aRegisteredAdultIsReportedAsAdult() throws Exception {
		server.addAccount("player01", "secret1");
		logIn("player01", "secret1");
		assertEquals("result=0", status());

		// Debug logging is on only around registration, so the log scan below covers the most
		// verbose output.
		LogHelper.setDebug(true);
		Dialog dialog = register("张三", "110105199001011232");

		waitFor(() -> !dialog.isShowing());
		LogHelper.setDebug(false);
		assertEquals("result=2", status());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertTrue(item.msg, !item.msg.contains("张三") && !item.msg.contains("110105199001011232"));
		}
	}

	@Test
	public void aNameThatIsNotChineseOrABadIdNumberIsRefused() throws Exception {
		Dialog dialog = register("Zhang", "110105199001011232");
		TextView nameError = (TextView) view(dialog, "invalid_realname");
		assertEquals(View.VISIBLE, nameError.getVisibility());
		assertEquals(string("sf_real_name_error"), nameError.getText().toString());

		Thread.sleep(1100); // the button takes one tap a second
		type(dialog, "realname_input", "张三");
		// This number differs from the accepted one only in its last digit, so the ID check
		// refuses it and the dialog stays open.
		type(dialog, "id_card_input", "110105199001011233");
		view(dialog, "regist_btn").performClick();
		assertEquals(string("sf_id_card_error"), ((TextView) view(dialog, "invalid_id")).getText().toString());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void theQueryNeedsALogin() throws Exception {
		YijieUserCenter.antiAddictionQuery(game, (key, value) -> answers.add(value));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast is compared with a literal string, not with a resource.
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
		assertTrue(answers.isEmpty());
	}
}
