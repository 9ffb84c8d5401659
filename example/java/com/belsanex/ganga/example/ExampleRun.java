/*
 * Runs the example host under Robolectric against the user-system stand-in, which holds one
 * account: prints what the login screen shows, logs in as a player would and lets the game print
 * the callback. Started by the README's command; it is not one of the tests.
 */
package com.belsanex.ganga.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.UserSystemServer;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		UserSystemServer server = UserSystemServer.start();
		server.addAccount("player01", "secret1");
		// The permission is granted before setup, so it is already held when the activity's
		// onCreate runs.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra(GameActivity.EXTRA_SERVER_URL, server.url());
		// setup() runs create, start and resume, and onCreate opens the login, so the latest
		// dialog afterwards is the login screen.
		Robolectric.buildActivity(GameActivity.class, intent).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("screen: " + dialog.getClass().getSimpleName());
		print(dialog.getWindow().getDecorView());

		System.out.println("player: logs in as player01");
		((TextView) find(dialog, "account_input")).setText("player01");
		((TextView) find(dialog, "password_input")).setText("secret1");
		find(dialog, "btn_login_immediately").performClick();
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper so the
		// login's answer can be handled; it stops as soon as the dialog closes.
		for (int i = 0; i < 500 && dialog.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs anything posted as the dialog closed, such as the game's callback
		// print, before the server stops.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/**
	 * Looks up the view id by its resource name; findViewById gives null when the dialog has no
	 * such view.
	 */
	private static View find(Dialog dialog, String id) {
		return dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), id));
	}

	/**
	 * Prints the visible view tree depth-first, showing hints for input fields and text for other
	 * text views; a hidden group hides all its children too.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is checked first because it is also a TextView, and an empty field is better
		// described by its hint.
		if (view instanceof EditText) {
			System.out.println("  [" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Recursion covers nested layouts.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
