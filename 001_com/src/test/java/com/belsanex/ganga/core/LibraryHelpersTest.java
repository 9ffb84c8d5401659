/*
 * Robolectric tests of helpers a game can call directly. DataPersister values are written through
 * the shared instance and read back by a new instance built through its private constructor, so a
 * check passes only if the value went through the data file. The same path shows that a damaged
 * file gives an empty store that still saves. StreamHelper and StringHelper are checked for reads
 * cut to a size and for an empty file. The SFCallbackManager registry is checked for its ids,
 * removal and kept parameters, UserUtils for zodiac sign edges, and UserServiceDialog for its
 * picture and OK button.
 */
package com.belsanex.ganga.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.StreamHelper;
import com.belsanex.ganga.usercenter.utils.StringHelper;
import com.belsanex.ganga.usercenter.utils.UserUtils;
import com.belsanex.ganga.usercenter.widget.UserServiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The helpers a game may call directly. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {
	@Test
	public void dataPersisterValuesSurviveANewReaderOfTheFile() throws Exception {
		DataPersister writer = DataPersister.getDataPersister();
		writer.putString("name", "player01");
		writer.putInt("level", 12);
		// 5000000000 is above the int range, so this checks that a long keeps all its bits through
		// the file.
		writer.putLong("gold", 5000000000L);
		writer.putFloat("rate", 1.5f);
		writer.putBoolean("vip", true);

		DataPersister reader = newReader();
		assertEquals("player01", reader.getString("name", ""));
		assertEquals(12, reader.getInt("level", 0));
		assertEquals(5000000000L, reader.getLong("gold", 0));
		assertEquals(1.5f, reader.getFloat("rate", 0), 0);
		assertTrue(reader.getBoolean("vip", false));
		// "level" was stored as an int, and reading it as a string gives the default "none", not a
		// conversion or an exception.
		assertEquals("none", reader.getString("level", "none"));
	}

	/** A persister that reads the data file anew, as the next start of the game does. */
	private static DataPersister newReader() throws Exception {
		Constructor<DataPersister> fresh = DataPersister.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		return fresh.newInstance();
	}

	@Test
	public void aCorruptDataFileGivesAnEmptyStoreThatSavesAgain() throws Exception {
		// The private static path is read so that the damaged file is written exactly where a new
		// persister loads from.
		Field path = DataPersister.class.getDeclaredField("DATA_FILE_PATH");
		path.setAccessible(true);
		File file = new File((String) path.get(null));
		file.getParentFile().mkdirs();
		// The XML stops in the middle of an element, so loading this file must not throw.
		Files.write(file.toPath(), "<map><string name=".getBytes(StandardCharsets.UTF_8));

		DataPersister store = newReader();
		assertEquals("none", store.getString("name", "none"));
		store.putInt("level", 3);
		// A second new reader sees the int written after the damage, which shows that the store
		// saves over the damaged file.
		assertEquals(3, newReader().getInt("level", 0));
	}

	@Test
	public void streamsAreReadToTheSizeAndLimitAsked() throws Exception {
		byte[] five = "12345".getBytes(StandardCharsets.UTF_8);
		// Asking for all five bytes of a five-byte stream gives back the same five bytes.
		assertArrayEquals(five, StreamHelper.dumpStreamAsByteArray(new ByteArrayInputStream(five), 5, 0, -1, null));

		File file = File.createTempFile("helper", ".txt");
		// Only 3 of the 5 bytes are asked for, so the file holds "123" and the rest of the stream
		// is left unread.
		StreamHelper.dumpStreamToFile(new ByteArrayInputStream(five), 3, file.getPath(), 0, 10, null);
		assertEquals("123", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		Files.write(file.toPath(), new byte[0]);
		// An empty file reads as "" and not as null.
		assertEquals("", StringHelper.readFileAsString(file, "UTF-8", 4096));
		file.delete();
	}

	@Test
	public void callbacksKeepTheirIdAndParameters() {
		SFCallback callback = new SFCallback() {
		};
		long id = SFCallbackManager.addCallback(callback, "params");
		// A null callback is refused with id 0, so 0 never names a real callback.
		assertEquals(0, SFCallbackManager.addCallback(null, "ignored"));
		// A later callback gets a higher id, and null parameters are accepted.
		assertTrue(SFCallbackManager.addCallback(callback, null) > id);
		assertTrue(SFCallbackManager.isCallbackExist(id));
		assertSame(callback, SFCallbackManager.removeCallback(id));
		assertFalse(SFCallbackManager.isCallbackExist(id));
		// The parameters can still be taken after the callback was removed, so the two are kept
		// and removed separately.
		assertEquals("params", SFCallbackManager.removeCustomParams(id));
	}

	@Test
	public void theSignChangesOnItsDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// January 19 is still Capricorn, January 20 is Aquarius, and December 22 is already
		// Capricorn again, the days on which the sign changes.
		assertEquals("摩羯座", UserUtils.getConstellationFromDate(activity, new GregorianCalendar(2000, Calendar.JANUARY, 19)));
		assertEquals("水瓶座", UserUtils.getConstellationFromDate(activity, new GregorianCalendar(2000, Calendar.JANUARY, 20)));
		assertEquals("摩羯座", UserUtils.getConstellationFromDate(activity, new GregorianCalendar(2000, Calendar.DECEMBER, 22)));
	}

	@Test
	public void theServiceDialogShowsItsPicture() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserServiceDialog dialog = new UserServiceDialog(activity);
		dialog.show();
		// The view id and the drawable id are looked up by name in the activity's package, the
		// same way the dialog's layout resolves them.
		ImageView picture = dialog.findViewById(ResourceUtils.getResourceId(activity, "title"));
		assertNotNull(picture.getDrawable());
		assertEquals(ResourceUtils.getDrawableId(activity, "user_server"),
				shadowOf(picture.getDrawable()).getCreatedFromResId());
		// Tapping OK closes the dialog.
		dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_ok")).performClick();
		assertFalse(dialog.isShowing());
	}
}
