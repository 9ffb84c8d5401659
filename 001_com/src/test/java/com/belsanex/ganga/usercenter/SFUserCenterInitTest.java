/*
 * Checks what YijieUserCenter.init leaves behind, on top of the init that startGame already ran:
 * SFService was started, DeviceInfo reports the app id and SDK id, and a login saved through
 * AcessInfo is loaded back into UserInfo. A second test makes the phone-state permission
 * unavailable before init, then checks that a login still gets through.
 */
package com.belsanex.ganga.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.belsanex.ganga.core.SFService;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.DeviceInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SFUserCenterInitTest extends UserCenterTestBase {
	@Test
	public void initBindsTheServiceReadsTheManifestAndLoadsTheSavedLogin() {
		assertEquals(SFService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("1001", DeviceInfo.getAppId());
		assertEquals("{00000000-00000000}", DeviceInfo.getSdkId());

		// The login is saved and then blanked in memory, so the checks below pass only if init
		// reads the saved copy back.
		UserInfo.setUserName("player01");
		UserInfo.setSessionId("saved-session");
		AcessInfo.savaUserLoginInfo(game, false);
		UserInfo.setUserName("");
		UserInfo.setSessionId("");
		YijieUserCenter.init(game, "test-app-key", server.url());

		assertEquals("player01", UserInfo.getUserName());
		assertEquals("saved-session", UserInfo.getSessionId());
	}

	@Test
	public void initWithoutThePhoneStatePermissionStillReachesTheServer() throws Exception {
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		YijieUserCenter.init(game, "test-app-key", server.url());
		server.addAccount("player01", "secret1");
		logIn("player01", "secret1");
		// logIn waited for this first callback, and code 2 is what a login that succeeds gives
		// throughout these tests.
		assertEquals(Integer.valueOf(2), codes.get(0));
	}
}
