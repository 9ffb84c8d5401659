/*
 * Logs in through four partner login types, set with UserInfo.setLoginType after startGame has
 * run. For LIEBAO and MIGU, the quick-register button shows an alert whose message is split on
 * spaces into a name and a password. For HAOSHIJIE and FEIXIANGTIAN, it opens
 * UsernameRegisterDialog, whose button registers the name and logs it in. Each success is code 2
 * with an extend value of a per-type prefix plus the account name. FEIXIANGTIAN also needs
 * PartnerWebServer running and shows sf_network_error without it.
 */
package com.belsanex.ganga.usercenter.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.YijieUserCenter;
import com.belsanex.ganga.usercenter.info.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PartnerWebServer;

/** Logins through the partner channels, login types 1 to 4 as SFUserCenter.init picks them. */
public class ChannelLoginTest extends UserCenterTestBase {
	/** Registers with the partner from the quick-register button, and gives "name password". */
	private String[] partnerRegister() {
		YijieUserCenter.login(game, null);
		view(ShadowDialog.getLatestDialog(), "btn_quick_regist").performClick();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Index 0 of the split message is taken as the name and index 1 as the password.
		return shadowOf(shown).getMessage().toString().split(" ");
	}

	/** Registers a name from the quick-register button, which opens the register dialog for these types. */
	private void registerByName(String name, String password) throws Exception {
		YijieUserCenter.login(game, null);
		view(ShadowDialog.getLatestDialog(), "btn_quick_regist").performClick();
		Dialog register = waitForDialog(UsernameRegisterDialog.class);
		type(register, "account_input", name);
		type(register, "password_input", password);
		view(register, "btn_reigster_immediately").performClick();
		// Registering also logs in, so the test waits for the first callback rather than for
		// another dialog.
		waitForCallbacks(1);
	}

	private void assertLoggedInAs(String extend) throws Exception {
		// Only the latest callback is checked, so an earlier failed attempt in the same test does
		// not matter.
		assertEquals(Integer.valueOf(2), codes.get(codes.size() - 1));
		assertEquals(extend, new JSONObject(data.get(data.size() - 1)).getString("extend"));
	}

	@Test
	public void liebaoLogsInItsOwnAccountsOnly() throws Exception {
		UserInfo.setLoginType(UserInfo.LOGIN_TYPE_LIEBAO);
		String[] account = partnerRegister();

		// Appending 0 gives a wrong password for the account just registered; that attempt yields
		// code 6 and the sf_login_error toast.
		logIn(account[0], account[1] + "0");
		assertEquals(Integer.valueOf(6), codes.get(0));
		assertEquals(string("sf_login_error"), ShadowToast.getTextOfLatestToast());

		logIn(account[0], account[1]);
		assertLoggedInAs("lb-" + account[0]);
	}

	@Test
	public void miguLogsIn() throws Exception {
		UserInfo.setLoginType(UserInfo.LOGIN_TYPE_MIGU);
		String[] account = partnerRegister();
		logIn(account[0], account[1]);
		assertLoggedInAs("mi-" + account[0]);
	}

	@Test
	public void haoshijieRegistersAndLogsIn() throws Exception {
		UserInfo.setLoginType(UserInfo.LOGIN_TYPE_HAOSHIJIE);
		registerByName("hsjplayer", "secret1");
		assertLoggedInAs("hsj-hsjplayer");
	}

	@Test
	public void feixiangtianRegistersAndLogsInOnThePartnerWeb() throws Exception {
		// The partner web server runs for this test only and is stopped in finally, even when an
		// assert fails.
		PartnerWebServer web = PartnerWebServer.start();
		try {
			UserInfo.setLoginType(UserInfo.LOGIN_TYPE_FEIXIANGTIAN);
			// The password contains + and &, which have meanings in URL-encoded forms, and must
			// still register and log in.
			registerByName("fxtplayer", "Run+9&go");
			assertLoggedInAs("fxt-fxtplayer");
		} finally {
			web.stop();
		}
	}

	@Test
	public void feixiangtianSaysSoWhenThePartnerWebCannotBeReached() throws Exception {
		UserInfo.setLoginType(UserInfo.LOGIN_TYPE_FEIXIANGTIAN);
		// No PartnerWebServer is started here, so the test waits only for the network-error toast,
		// not for a callback.
		YijieUserCenter.login(game, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, "account_input", "fxtplayer");
		type(dialog, "password_input", "secret1");
		view(dialog, "btn_login_immediately").performClick();
		waitFor(() -> string("sf_network_error").equals(ShadowToast.getTextOfLatestToast()));
	}
}
