/*
 * Opens CustomerServiceActivity through SFUserCenter.userService and checks that it lists the
 * server's phone, QQ and email contacts in that order, each after its label string, with the
 * prompt shown.
 */
package com.belsanex.ganga.usercenter.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.UserCenterTestBase;

import org.junit.Test;

public class CustomerServiceActivityTest extends UserCenterTestBase {
	@Test
	public void showsTheContactsTheServerGives() throws Exception {
		SFUserCenter.instance().userService(game);
		CustomerServiceActivity service = startedActivity(CustomerServiceActivity.class);

		LinearLayout bar = find(service, "game_service_bar");
		// The rows appear only once the server answers, so the test waits for all three before
		// reading any.
		waitFor(() -> bar.getChildCount() == 3);
		assertEquals(View.VISIBLE, find(service, "game_service_prompt").getVisibility());
		assertEquals(string("sf_game_phone") + server.servicePhone, ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals(string("sf_game_qq") + server.serviceQQ, ((TextView) bar.getChildAt(1)).getText().toString());
		assertEquals(string("sf_email") + server.serviceEmail, ((TextView) bar.getChildAt(2)).getText().toString());
	}
}
