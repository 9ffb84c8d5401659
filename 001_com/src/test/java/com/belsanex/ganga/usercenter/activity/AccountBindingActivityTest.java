/*
 * Drives AccountBindingActivity, reached from the user center's account_binding_bar after a real
 * login, through binding and unbinding an email and a phone. Binding a phone makes the app send a
 * text. textCode reads that text from the SmsManager shadow and hands it to the server as if a
 * given number had sent it, and that is what lets the binding finish. Each step waits on the
 * screen's text or the latest toast, because the requests complete while the main looper is run in
 * waitFor.
 */
package com.belsanex.ganga.usercenter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.utils.Utils;
import com.belsanex.ganga.usercenter.widget.BindEmailDialog;
import com.belsanex.ganga.usercenter.widget.PhoneVerifyFailDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class AccountBindingActivityTest extends UserCenterTestBase {
	private UserCenterActivity center;
	private AccountBindingActivity binding;

	@Before
	public void openAccountBinding() throws Exception {
		server.addAccount("player01", "secret1");
		logIn("player01", "secret1");
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		center = openUserCenter();
		find(center, "account_binding_bar").performClick();
		// startedActivity takes the intent that the click queued, so it must come straight after
		// the click, before anything else starts an activity.
		binding = startedActivity(AccountBindingActivity.class);
	}

	/** Texts the code the server gave from a phone, as the phone network carries it. */
	private void textCode(String phone) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Returns at once if an earlier text is still recorded. The second call in
		// emailAndPhoneAreBoundAndUnbound relies on this to send the same code again from another
		// number.
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		server.receiveSms(phone, sms.getLastSentTextMessageParams().getDestinationAddress(),
				sms.getLastSentTextMessageParams().getText());
	}

	private void bindPhone(String phone) throws Exception {
		find(binding, "btn_phone_bind").performClick();
		textCode(phone);
		waitFor(() -> text(binding, "phone_text").equals(phone));
	}

	@Test
	public void emailAndPhoneAreBoundAndUnbound() throws Exception {
		find(binding, "btn_email_bind").performClick();
		Dialog dialog = waitForDialog(BindEmailDialog.class);
		type(dialog, "email_address_input", "p1@mail.test");
		view(dialog, "btn_bind").performClick();
		waitFor(() -> text(binding, "email_bind_text").equals("p1@mail.test"));
		assertEquals(string("sf_unbind"), text(binding, "btn_email_bind"));

		// a phone that another account holds is refused; texting the code again from this one binds it
		server.addAccount("player02", "secret2");
		// The number is bound to player02 on the server alone, so the first text from it carries a
		// number another account already holds.
		server.bind("player02", "", "13900139000");
		find(binding, "btn_phone_bind").performClick();
		textCode("13900139000");
		// Tapping OK closes the refusal. The text the app recorded earlier is then relayed again,
		// this time from the player's own number.
		view(waitForDialog(PhoneVerifyFailDialog.class), "btn_ok").performClick();
		textCode("13800138000");
		waitFor(() -> text(binding, "phone_text").equals("13800138000"));
		assertEquals(string("sf_unbind"), text(binding, "btn_phone_bind"));
		assertEquals(string("sf_bind_success"), ShadowToast.getTextOfLatestToast());

		Thread.sleep(1100); // the button takes one tap a second
		find(binding, "btn_email_bind").performClick();
		// Unbinding is awaited through its toast. After that, the text and the button go back to
		// their unbound strings.
		waitFor(() -> string("sf_unbind_success").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(string("sf_bind_state_unbind"), text(binding, "email_bind_text"));
		assertEquals(string("sf_bind_email_text"), text(binding, "btn_email_bind"));
	}

	@Test
	public void aCheckLostToTheNetworkLetsTheNextBindingCheckAgain() throws Exception {
		// The server address is a static field shared by every request, so it is saved here and
		// put back before the retry.
		byte[] serverUrl = Utils.REQUEST_SERVER_URL;
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		find(binding, "btn_phone_bind").performClick();
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		// Port 1 on loopback is used so that the check made after the text cannot connect.
		Utils.REQUEST_SERVER_URL = "http://localhost:1/".getBytes(); // the network drops before the check
		waitFor(() -> string("sf_network_error").equals(ShadowToast.getTextOfLatestToast()));
		Utils.REQUEST_SERVER_URL = serverUrl;
		// Clears the recorded text, so bindPhone waits for the text the next tap sends instead of
		// relaying the old code.
		sms.clearLastSentTextMessageParams();

		Thread.sleep(1100); // the button takes one tap a second
		bindPhone("13800138000");
	}

	@Test
	public void aNicknameChangedAfterBindingAPhoneIsSaved() throws Exception {
		bindPhone("13800138000");
		binding.finish();

		find(center, "user_info_bar").performClick();
		UserDetailsActivity details = startedActivity(UserDetailsActivity.class);
		((TextView) find(details, "nickname_input")).setText("Hero");
		find(details, "btn_save").performClick();
		waitFor(details::isFinishing);

		// openUserCenter starts a new UserCenterActivity, so the nickname shown must come from
		// what was saved.
		assertEquals("Hero", text(openUserCenter(), "nickname"));
	}
}
