package com.belsanex.ganga.usercenter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginDialogTest {
	@Test
	public void loginOpensTheDialogAndAnEmptyAccountIsRefused() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		SFUserCenter.instance().login(activity, null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UserLoginDialog);
		assertTrue(dialog.isShowing());
		EditText account = dialog.findViewById(ResourceUtils.getResourceId(activity, "account_input"));
		assertEquals("", account.getText().toString());
		dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_login_immediately")).performClick();
		assertEquals(ResourceUtils.getString(activity, "sf_account_input_empty"), ShadowToast.getTextOfLatestToast());
	}
}
