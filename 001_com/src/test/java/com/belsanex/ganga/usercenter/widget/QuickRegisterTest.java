/*
 * Drives quick registration from the login dialog under two SIM states and checks what reaches the
 * game. Without a SIM the account is made on the spot. The success dialog shows a generated name
 * and an eight-character password, refuses a too-short new password and then accepts a valid one
 * and logs in. The test then logs out, logs back in with the new password, and expects a second
 * quick register to report the same account. With a SIM ready the code leaves by SMS to the
 * server's channel; once the server receives it from a phone number, that number becomes the
 * account, even if the player backs out of the dialog.
 */
package com.belsanex.ganga.usercenter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.YijieUserCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class QuickRegisterTest extends UserCenterTestBase {
	/**
	 * The SIM state is set before login opens its dialog and the quick-register button is tapped,
	 * so this state decides which path the tests take.
	 */
	private void tapQuickRegister(int simState) {
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(simState);
		YijieUserCenter.login(game, null);
		view(ShadowDialog.getLatestDialog(), "btn_quick_regist").performClick();
	}

	private String text(Dialog dialog, String id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	@Test
	public void withoutSimTheNewAccountIsShownAndGetsTheChosenPassword() throws Exception {
		tapQuickRegister(TelephonyManager.SIM_STATE_ABSENT);

		Dialog success = waitForDialog(RegisterSuccessDialog.class);
		String account = text(success, "phone_account");
		assertTrue(account.startsWith("YJ"));
		assertEquals(8, text(success, "phone_initial_passwd").length());
		// Five characters is refused: the error label shows and no callback is recorded, so
		// nothing reaches the game yet.
		type(success, "password_input", "12345");
		view(success, "btn_enter_game").performClick();
		assertEquals(View.VISIBLE, view(success, "invalid_password").getVisibility());
		assertTrue(codes.isEmpty());

		Thread.sleep(1100); // the button takes one tap a second
		type(success, "password_input", "newpass1");
		view(success, "btn_enter_game").performClick();
		// After a valid password the first callback carries code 2 and the same generated name,
		// and the toast confirms the password change.
		assertEquals(Integer.valueOf(2), codes.get(0));
		assertEquals(account, new JSONObject(data.get(0)).getString("username"));
		waitFor(() -> string("sf_change_psw_success").equals(ShadowToast.getTextOfLatestToast()));

		YijieUserCenter.logout(game, null);
		// Waits until logout's callback is the second one recorded, so index 2 below belongs to
		// the new login.
		waitForCallbacks(2);
		logIn(account, "newpass1");
		assertEquals(Integer.valueOf(2), codes.get(2));

		YijieUserCenter.logout(game, null);
		waitForCallbacks(4);
		// A second quick register without a SIM; its callback, the fifth (index 4), is expected to
		// name the account made earlier rather than a new one.
		tapQuickRegister(TelephonyManager.SIM_STATE_ABSENT);
		waitForCallbacks(5);
		assertEquals(Integer.valueOf(2), codes.get(4));
		assertEquals(account, new JSONObject(data.get(4)).getString("username"));
	}

	@Test
	public void withSimTheCodeGoesByTextAndThePhoneBecomesTheAccount() throws Exception {
		tapQuickRegister(TelephonyManager.SIM_STATE_READY);

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		// The text must go to the server's SMS channel; sending it back to the server from a phone
		// number is what lets registration finish.
		assertEquals(server.smsChannel, sms.getLastSentTextMessageParams().getDestinationAddress());
		server.receiveSms("13800138000", server.smsChannel, sms.getLastSentTextMessageParams().getText());

		Dialog success = waitForDialog(RegisterSuccessDialog.class);
		assertEquals("13800138000", text(success, "phone_account"));
		success.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the player goes back instead
		// Leaving by back still reports code 2, with the phone number as the username.
		assertEquals(Integer.valueOf(2), codes.get(0));
		assertEquals("13800138000", new JSONObject(data.get(0)).getString("username"));
	}
}
