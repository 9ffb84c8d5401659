/*
 * Reaches the username register dialog through the login dialog's link, and the email register
 * dialog through that one. A name already on the server shows the taken-name error and sends no
 * callback. After the one-second tap limit, a fresh name registers and the first callback reports
 * code 2 with that name. Email registration likewise reports code 2 with the address as the
 * username.
 */
package com.belsanex.ganga.usercenter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.YijieUserCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterDialogsTest extends UserCenterTestBase {
	/**
	 * Login has to open first, since the register dialog is reached only through its link.
	 */
	private Dialog openUsernameRegister() throws Exception {
		YijieUserCenter.login(game, null);
		tapLink(ShadowDialog.getLatestDialog(), "tv_others_register");
		return waitForDialog(UsernameRegisterDialog.class);
	}

	@Test
	public void usernameRegisterRefusesATakenNameAndLogsInAFreshOne() throws Exception {
		server.addAccount("player01", "secret1");
		Dialog register = openUsernameRegister();
		type(register, "account_input", "player01");
		type(register, "password_input", "secret2");
		view(register, "btn_reigster_immediately").performClick();
		TextView error = (TextView) view(register, "invalid_username");
		// Waits because the taken-name answer comes back from the server after the click.
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(string("sf_register_account_error"), error.getText().toString());
		assertTrue(codes.isEmpty());

		Thread.sleep(1100); // the button takes one tap a second
		// Only the name changes; the password typed earlier stays in its field.
		type(register, "account_input", "player02");
		view(register, "btn_reigster_immediately").performClick();
		waitForCallbacks(1);
		assertEquals(Integer.valueOf(2), codes.get(0));
		assertEquals("player02", new JSONObject(data.get(0)).getString("username"));
	}

	@Test
	public void emailRegisterLogsIn() throws Exception {
		tapLink(openUsernameRegister(), "email_register");
		Dialog register = waitForDialog(EmailRegisterDialog.class);
		type(register, "email_input", "player@mail.test");
		type(register, "password_input", "secret1");
		view(register, "btn_reigster_immediately").performClick();
		waitForCallbacks(1);
		assertEquals(Integer.valueOf(2), codes.get(0));
		assertEquals("player@mail.test", new JSONObject(data.get(0)).getString("username"));
	}
}
