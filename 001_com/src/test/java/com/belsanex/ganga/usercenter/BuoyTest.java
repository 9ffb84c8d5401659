/*
 * Robolectric test of the floating buoy. SFService is run with its binder registered so that the
 * user center binds to it. After login with the buoy flag set, resume and pause show and hide the
 * buoy. The test taps the BuoyView found in the service's window manager and expects the user
 * center activity to start. gameOver must stop the service and release its one binding.
 */
package com.belsanex.ganga.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.belsanex.ganga.core.SFService;
import com.belsanex.ganga.usercenter.activity.UserCenterActivity;
import com.belsanex.ganga.usercenter.buoy.BuoyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

public class BuoyTest extends UserCenterTestBase {
	@Test
	public void theBuoyShowsWhileTheGameRunsAndOpensTheUserCenter() throws Exception {
		// The system runs SFService and hands its binder over, with the game as the top task.
		Application app = RuntimeEnvironment.getApplication();
		SFService service = Robolectric.buildService(SFService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SFService.class),
				service.onBind(null));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = game.getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		YijieUserCenter.init(game, "test-app-key", server.url());
		// Running the main looper's pending work lets init finish binding to the service before
		// login starts.
		shadowOf(Looper.getMainLooper()).idle();
		server.addAccount("player01", "secret1");
		logIn("player01", "secret1");
		YijieUserCenter.setShowBuoyFlag(true);

		YijieUserCenter.onResume(game);
		assertTrue(YijieUserCenter.isFloatOpen());
		// The buoy is added through the service's window manager, so its views are searched for
		// the BuoyView to tap.
		for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(
				Context.WINDOW_SERVICE))).getViews()) {
			if (view instanceof BuoyView) {
				view.performClick();
			}
		}
		startedActivity(UserCenterActivity.class);

		// Pausing must close the buoy and resuming must open it again, so a second resume shows it
		// once more.
		YijieUserCenter.onPause(game);
		assertFalse(YijieUserCenter.isFloatOpen());
		YijieUserCenter.onResume(game);
		assertTrue(YijieUserCenter.isFloatOpen());

		SFUserCenter.instance().gameOver();
		// Ending the game must stop SFService and leave exactly one service connection unbound.
		assertEquals(SFService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
