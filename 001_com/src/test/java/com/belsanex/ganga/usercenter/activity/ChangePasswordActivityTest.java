/*
 * Changes the password through ChangePasswordActivity, opened from the user center's
 * modify_passwd_bar. A wrong old password leaves the screen open with an error toast. The right
 * one finishes it with CHANGE_PWD_SUCCESS, and that result is handed back to the user center,
 * which then sends the game code 7, the code a logout gives. A fresh login with the new password
 * then succeeds.
 */
package com.belsanex.ganga.usercenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.UserCenterTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordActivityTest extends UserCenterTestBase {
	/**
	 * The new password goes into both the new and the confirm fields, so the two always match and
	 * only the old password decides the outcome.
	 */
	private void fill(ChangePasswordActivity change, String oldPassword, String newPassword) {
		((TextView) find(change, "old_password_input")).setText(oldPassword);
		((TextView) find(change, "new_password_input")).setText(newPassword);
		((TextView) find(change, "confirmed_password_input")).setText(newPassword);
		find(change, "btn_save_password").performClick();
	}

	@Test
	public void theOldPasswordMustBeRightAndTheNewOneThenLogsIn() throws Exception {
		server.addAccount("player01", "secret1");
		logIn("player01", "secret1");
		UserCenterActivity center = openUserCenter();
		find(center, "modify_passwd_bar").performClick();
		// The intent is peeked, not taken, so startedActivity can still take it and receiveResult
		// can pair the result with it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		ChangePasswordActivity change = startedActivity(ChangePasswordActivity.class);

		fill(change, "secret9", "newpass1");
		waitFor(() -> string("sf_old_psw_error").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());

		Thread.sleep(1100); // the button takes one tap a second
		fill(change, "secret1", "newpass1");
		waitFor(change::isFinishing);
		assertEquals(ChangePasswordActivity.CHANGE_PWD_SUCCESS, shadowOf(change).getResultCode());
		// The result is delivered to center by hand, together with the intent peeked above.
		shadowOf(center).receiveResult(started, shadowOf(change).getResultCode(), null);
		waitForCallbacks(2);
		assertEquals(Integer.valueOf(7), codes.get(1));

		logIn("player01", "newpass1");
		assertEquals(Integer.valueOf(2), codes.get(2));
	}
}
