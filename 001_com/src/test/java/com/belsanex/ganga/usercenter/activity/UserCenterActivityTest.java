/*
 * Checks the user center screen after a login. Details saved from UserDetailsActivity (the
 * nickname, the gender selection and the age selection) must show again when the center and the
 * details screen are reopened. The switch-user button must stay hidden until
 * YijieUserCenter.setSwitchAccountFlag(true); after that, it asks for confirmation, reports code 7
 * to the game and finishes the center.
 */
package com.belsanex.ganga.usercenter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.UserCenterTestBase;
import com.belsanex.ganga.usercenter.YijieUserCenter;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UserCenterActivityTest extends UserCenterTestBase {
	@Test
	public void detailsSavedFromTheUserCenterShowOnTheNextVisit() throws Exception {
		server.addAccount("player01", "secret1");
		logIn("player01", "secret1");
		UserCenterActivity center = openUserCenter();
		assertEquals("player01", text(center, "username"));

		find(center, "user_info_bar").performClick();
		UserDetailsActivity details = startedActivity(UserDetailsActivity.class);
		((TextView) find(details, "nickname_input")).setText("Hero");
		((Spinner) find(details, "gender_selector")).setSelection(2);
		((Spinner) find(details, "age_selector")).setSelection(20);
		// Lets the main looper run whatever the selections queued before save is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		find(details, "btn_save").performClick();
		waitFor(details::isFinishing);

		// Each openUserCenter builds a new center, so the nickname can only come from what was
		// saved.
		center = openUserCenter();
		assertEquals("Hero", text(center, "nickname"));
		find(center, "user_info_bar").performClick();
		details = startedActivity(UserDetailsActivity.class);
		assertEquals("Hero", text(details, "nickname_input"));
		// Positions are compared rather than labels, so these checks hold whatever the adapters
		// list at 2 and 20.
		assertEquals(2, ((Spinner) find(details, "gender_selector")).getSelectedItemPosition());
		assertEquals(20, ((Spinner) find(details, "age_selector")).getSelectedItemPosition());
	}

	@Test
	public void switchUserIsOfferedOnlyWhenTheGameAllowsItAndLogsOut() throws Exception {
		server.addAccount("player01", "secret1");
		logIn("player01", "secret1");
		assertEquals(View.INVISIBLE, find(openUserCenter(), "btn_switch_user").getVisibility());

		YijieUserCenter.setSwitchAccountFlag(true);
		UserCenterActivity center = openUserCenter();
		View switchUser = find(center, "btn_switch_user");
		assertEquals(View.VISIBLE, switchUser.getVisibility());
		// The click opens a confirmation rather than logging out at once; only alert_ok leads to
		// the callback.
		switchUser.performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(ResourceUtils.getString(game, "sf_logout_alert"),
				((TextView) view(alert, "alert_content")).getText().toString());
		view(alert, "alert_ok").performClick();
		// The second callback follows the login's callback, and the center then closes itself.
		waitForCallbacks(2);
		assertEquals(Integer.valueOf(7), codes.get(1));
		assertEquals(true, center.isFinishing());
	}
}
