package com.belsanex.ganga.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belsanex.cn.yijie.user.YijieUserListener;
import com.belsanex.ganga.core.SFLooper;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.UserSystemServer;

/**
 * A game started against the user-system stand-in on a free loopback port, with a listener that
 * records the callbacks. The SDK keeps its login in static fields, so they are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UserCenterTestBase {
	protected UserSystemServer server;
	protected Activity game;
	protected final List<Integer> codes = new ArrayList<Integer>();
	protected final List<String> data = new ArrayList<String>();

	@Before
	public void startGame() throws Exception {
		UserInfo.setSessionId("");
		UserInfo.setUserId(0);
		UserInfo.setUserName("");
		UserInfo.setExtend("");
		UserInfo.setLoginType(UserInfo.LOGIN_TYPE_YIJIE);
		UserInfo.resetUUID();
		Utils.setLoginFlag(false);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		server = UserSystemServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		YijieUserCenter.init(game, "test-app-key", server.url());
		YijieUserCenter.setYijieUserListener(game, new YijieUserListener() {
			@Override
			public void onCallBack(int code, String json) {
				codes.add(code);
				data.add(json);
			}
		});
	}

	/** Robolectric ends each test's threads, so the request looper must start anew next time. */
	@After
	public void stopServer() {
		SFLooper.instance().quit();
		server.stop();
	}

	/**
	 * Runs the main looper, letting the app's clock move on, until the condition holds; the
	 * requests and the polling threads go on meanwhile.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Waits until the game has heard count callbacks in all. */
	protected void waitForCallbacks(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return codes.size() >= count;
			}
		});
	}

	/** Waits until a dialog of that class is the latest one shown, and gives it. */
	protected static Dialog waitForDialog(final Class<? extends Dialog> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return type.isInstance(dialog) && dialog.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Logs in from the login dialog as a player does, and waits for the game's callback. */
	protected Dialog logIn(String account, String password) throws Exception {
		int heard = codes.size();
		YijieUserCenter.login(game, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, "account_input", account);
		type(dialog, "password_input", password);
		view(dialog, "btn_login_immediately").performClick();
		waitForCallbacks(heard + 1);
		return dialog;
	}

	/** Starts the activity the app asked for last, checking its class, as the system would. */
	protected static <T extends Activity> T startedActivity(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends View> T find(Activity activity, String id) {
		return activity.findViewById(ResourceUtils.getResourceId(activity, id));
	}

	protected static String text(Activity activity, String id) {
		return ((TextView) find(activity, id)).getText().toString();
	}

	/** Opens the user center as a game does, once it shows the account. */
	protected com.belsanex.ganga.usercenter.activity.UserCenterActivity openUserCenter() throws Exception {
		SFUserCenter.instance().viewUserInfo(game);
		com.belsanex.ganga.usercenter.activity.UserCenterActivity center =
				startedActivity(com.belsanex.ganga.usercenter.activity.UserCenterActivity.class);
		waitFor(() -> text(center, "username").length() > 0);
		return center;
	}

	/** Taps the link in a text view. */
	protected void tapLink(Dialog dialog, String id) {
		TextView text = (TextView) view(dialog, id);
		Spanned spanned = (Spanned) text.getText();
		spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
	}

	protected View view(Dialog dialog, String id) {
		return dialog.findViewById(ResourceUtils.getResourceId(game, id));
	}

	protected void type(Dialog dialog, String id, String text) {
		((TextView) view(dialog, id)).setText(text);
	}

	protected String string(String name) {
		return ResourceUtils.getString(game, name);
	}
}
