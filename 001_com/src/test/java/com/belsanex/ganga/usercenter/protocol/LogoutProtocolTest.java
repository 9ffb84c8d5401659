/*
 * Checks YijieUserCenter.logout. After a real login, it reports code 7 with null data, the user
 * center no longer counts as logged in, and the stored session is empty. With a session the server
 * does not know, it reports code 8 and shows the sf_logout_error toast.
 */
package com.belsanex.ganga.usercenter.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.YijieUserCenter;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LogoutProtocolTest extends UserCenterTestBase {
	@Test
	public void logoutEndsTheSession() throws Exception {
		server.addAccount("player01", "secret1");
		logIn("player01", "secret1");

		YijieUserCenter.logout(game, null);

		waitForCallbacks(2);
		assertEquals(Integer.valueOf(7), codes.get(1));
		assertNull(data.get(1));
		assertFalse(SFUserCenter.instance().isLogined(game));
		// A marker value is set first, so the empty session seen after AcessInfo.init can only
		// come from the stored copy.
		UserInfo.setSessionId("in memory");
		AcessInfo.init(game);
		assertEquals("", UserInfo.getSessionId());
	}

	@Test
	public void aRefusedLogoutIsReported() throws Exception {
		// No login is made; the session is set to a value the server never issued.
		UserInfo.setSessionId("unknown");

		YijieUserCenter.logout(game, null);

		waitForCallbacks(1);
		assertEquals(Integer.valueOf(8), codes.get(0));
		assertEquals(string("sf_logout_error"), ShadowToast.getTextOfLatestToast());
	}
}
