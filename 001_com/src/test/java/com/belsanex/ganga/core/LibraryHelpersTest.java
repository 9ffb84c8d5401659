package com.belsanex.ganga.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserUtils;
import com.belsanex.ganga.usercenter.widget.UserServiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The helpers a game may call directly (J18). */
@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {
	@Test
	public void dataPersisterValuesSurviveANewReaderOfTheFile() throws Exception {
		DataPersister writer = DataPersister.getDataPersister();
		writer.putString("name", "player01");
		writer.putInt("level", 12);
		writer.putLong("gold", 5000000000L);
		writer.putFloat("rate", 1.5f);
		writer.putBoolean("vip", true);

		Constructor<DataPersister> fresh = DataPersister.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		DataPersister reader = fresh.newInstance();
		assertEquals("player01", reader.getString("name", ""));
		assertEquals(12, reader.getInt("level", 0));
		assertEquals(5000000000L, reader.getLong("gold", 0));
		assertEquals(1.5f, reader.getFloat("rate", 0), 0);
		assertTrue(reader.getBoolean("vip", false));
		assertEquals("none", reader.getString("level", "none"));
	}

	@Test
	public void callbacksKeepTheirIdAndParameters() {
		SFCallback callback = new SFCallback() {
		};
		long id = SFCallbackManager.addCallback(callback, "params");
		assertEquals(0, SFCallbackManager.addCallback(null, "ignored"));
		assertTrue(SFCallbackManager.addCallback(callback, null) > id);
		assertTrue(SFCallbackManager.isCallbackExist(id));
		assertSame(callback, SFCallbackManager.removeCallback(id));
		assertFalse(SFCallbackManager.isCallbackExist(id));
		assertEquals("params", SFCallbackManager.removeCustomParams(id));
	}

	@Test
	public void theSignChangesOnItsDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("摩羯座", UserUtils.getConstellationFromDate(activity, new GregorianCalendar(2000, Calendar.JANUARY, 19)));
		assertEquals("水瓶座", UserUtils.getConstellationFromDate(activity, new GregorianCalendar(2000, Calendar.JANUARY, 20)));
		assertEquals("摩羯座", UserUtils.getConstellationFromDate(activity, new GregorianCalendar(2000, Calendar.DECEMBER, 22)));
	}

	@Test
	public void theServiceDialogShowsItsPicture() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserServiceDialog dialog = new UserServiceDialog(activity);
		dialog.show();
		ImageView picture = dialog.findViewById(ResourceUtils.getResourceId(activity, "title"));
		assertNotNull(picture.getDrawable());
		assertEquals(ResourceUtils.getDrawableId(activity, "user_server"),
				shadowOf(picture.getDrawable()).getCreatedFromResId());
		dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_ok")).performClick();
		assertFalse(dialog.isShowing());
	}
}
