/*
 * Walks the forgot-password flow from the login dialog through FindPasswordDialog, which branches
 * on what the account has bound. A bound phone leads to a text relayed to the server and then
 * PhoneResetPasswordDialog. A bound email leads to AccountVerifyDialog and then EmailVerifyDialog,
 * using a code the server mailed. With neither bound, the flow leads to
 * FindPasswordByOthersDialog. A successful reset ends at UserLoginDialog, and assertPasswordIs
 * then checks that the old password fails and the new one logs in. Short or unknown accounts are
 * refused with a toast, and the dialog stays open.
 */
package com.belsanex.ganga.usercenter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.YijieUserCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class FindPasswordTest extends UserCenterTestBase {
	/** Opens "forgot password" from the login dialog, which holds another account, and asks for the account. */
	private Dialog findPassword(String account) throws Exception {
		YijieUserCenter.login(game, null);
		type(ShadowDialog.getLatestDialog(), "account_input", "someone1");
		// The forgot link is a ClickableSpan inside a TextView, so tapLink calls the span's
		// onClick instead of clicking the view.
		tapLink(ShadowDialog.getLatestDialog(), "tv_forgot_passwd");
		Dialog find = waitForDialog(FindPasswordDialog.class);
		type(find, "email_input", account);
		// The dialog is returned right after the tap; what appears next depends on the account, so
		// each caller waits for its own next dialog.
		view(find, "btn_identity_verify").performClick();
		return find;
	}

	/** The old password fails and the new one logs in. */
	private void assertPasswordIs(String oldPassword, String newPassword) throws Exception {
		// logIn waits for one new callback per attempt, so the last code always belongs to that
		// attempt: 6 for the old password, 2 for the new.
		logIn("player01", oldPassword);
		assertEquals(Integer.valueOf(6), codes.get(codes.size() - 1));
		logIn("player01", newPassword);
		assertEquals(Integer.valueOf(2), codes.get(codes.size() - 1));
	}

	@Test
	public void aBoundPhoneResetsThePasswordByText() throws Exception {
		server.addAccount("player01", "secret1");
		// Only a phone is bound, which sends this account down the text-message path.
		server.bind("player01", "", "13800138000");
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		findPassword("player01");

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		// The text is relayed from the bound number, as the phone holding that number would send
		// it.
		server.receiveSms("13800138000", sms.getLastSentTextMessageParams().getDestinationAddress(),
				sms.getLastSentTextMessageParams().getText());
		Dialog reset = waitForDialog(PhoneResetPasswordDialog.class);
		type(reset, "new_password_input", "newpass1");
		view(reset, "btn_reset_pwd").performClick();
		waitForDialog(UserLoginDialog.class);
		// The toast is read after UserLoginDialog shows, so it is the reset's own toast.
		assertEquals(string("sf_change_psw_success"), ShadowToast.getTextOfLatestToast());

		assertPasswordIs("secret1", "newpass1");
	}

	@Test
	public void aBoundEmailResetsThePasswordWithTheMailedCode() throws Exception {
		server.addAccount("player01", "secret1");
		// Only an email is bound, so the flow goes through AccountVerifyDialog.
		server.bind("player01", "p1@mail.test", "");
		findPassword("player01");
		Dialog verify = waitForDialog(AccountVerifyDialog.class);
		// The verify dialog arrives already filled with the account typed into FindPasswordDialog.
		assertEquals("player01", ((TextView) view(verify, "account_input")).getText().toString());
		view(verify, "btn_identity_verify").performClick();
		Dialog code = waitForDialog(EmailVerifyDialog.class);

		type(code, "code_input", "wrong");
		type(code, "new_password_input", "newpass1");
		view(code, "btn_reset_password").performClick();
		// A wrong code is reported in invalid_new_password rather than as a toast, and the dialog
		// stays open for another try.
		TextView error = (TextView) view(code, "invalid_new_password");
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(string("sf_verify_code_error"), error.getText().toString());

		Thread.sleep(1100); // the button takes one tap a second
		// lastEmailCode gives the code the server last mailed to that address.
		type(code, "code_input", server.lastEmailCode("p1@mail.test"));
		view(code, "btn_reset_password").performClick();
		waitForDialog(UserLoginDialog.class);

		assertPasswordIs("secret1", "newpass1");
	}

	@Test
	public void anAccountTypedOverTheOfferedOneIsTheOneCarriedOn() throws Exception {
		server.addAccount("player01", "secret1");
		server.bind("player01", "p1@mail.test", "");
		server.addAccount("player02", "secret2");
		findPassword("player01");
		Dialog verify = waitForDialog(AccountVerifyDialog.class);
		// player02 has nothing bound, so verifying it leads to FindPasswordByOthersDialog; going
		// back shows FindPasswordDialog holding player02 rather than player01.
		type(verify, "account_input", "player02");
		view(verify, "btn_identity_verify").performClick();
		view(waitForDialog(FindPasswordByOthersDialog.class), "btn_back").performClick();
		Dialog find = waitForDialog(FindPasswordDialog.class);
		assertEquals("player02", ((TextView) view(find, "email_input")).getText().toString());
	}

	@Test
	public void anAccountWithNeitherIsSentToOtherWays() throws Exception {
		server.addAccount("player01", "secret1");
		findPassword("player01");
		// With no email or phone bound, the flow ends at FindPasswordByOthersDialog.
		waitForDialog(FindPasswordByOthersDialog.class);
	}

	@Test
	public void aShortOrUnknownAccountIsRefused() throws Exception {
		// abc is refused with sf_invalid_username, while nobody1 gets the different
		// sf_account_verify_error toast because the server knows no such account.
		Dialog find = findPassword("abc");
		assertEquals(string("sf_invalid_username"), ShadowToast.getTextOfLatestToast());

		Thread.sleep(1100); // the button takes one tap a second
		type(find, "email_input", "nobody1");
		view(find, "btn_identity_verify").performClick();
		waitFor(() -> string("sf_account_verify_error").equals(ShadowToast.getTextOfLatestToast()));
		// After both refusals the dialog is still open, so the player can type again.
		assertTrue(find.isShowing());
	}
}
