/*
 * Keeps the current login in step with a file named info.dat in the app-private "usersys"
 * directory. init reads the file, decodes it with ChunkArrayHelper and Utils.SYNCHROKEY, and
 * copies the JSON fields into the static UserInfo. savaUserLoginInfo takes the same UserInfo
 * fields, builds the same JSON and writes it back, encoded the same way. Both methods use the
 * shared key fields, so renaming a key must change both sides at once.
 */
package com.belsanex.ganga.usercenter.info;

import android.content.Context;

import com.belsanex.ganga.usercenter.utils.ChunkArrayHelper;
import com.belsanex.ganga.usercenter.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class AcessInfo {
	
	private static Context mContext;

	private static final String USER_INFO_FILE_NAME = "info.dat";

	private static String USER_INFO_DIR_NAME = "usersys";

	private static String USER_UUID = "uuid";

	private static String USER_ID = "userid";

	private static String EXTEND = "extend";

	private static String USER_NAME = "username";

	private static String SESSION_ID = "sessionid";

	public static void init(Context activity) {
		// Only the application context is kept in the static field, never the passed one.
		mContext = activity.getApplicationContext();
		String dir = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE)
				.getAbsolutePath();

		FileInputStream fis = null;
		try {
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}

			File fs = new File(dir, USER_INFO_FILE_NAME);
			fis = new FileInputStream(fs);

			// The whole file is read into one buffer sized from its length. Any failure from here
			// on is swallowed by the catch, and fields already copied into UserInfo stay set.
			byte[] buf = new byte[(int) fs.length()];
			fis.read(buf);
			byte[] newbuf = ChunkArrayHelper.decode(buf, Utils.SYNCHROKEY);
			String jsonStr = new String(newbuf, "utf-8");

			JSONObject jsonConfig = new JSONObject(jsonStr);

			if (jsonConfig.has(USER_UUID)) {
				UserInfo.setUUId(jsonConfig.getString(USER_UUID));
			}

			// The id is stored as a decimal string. A non-numeric value throws here, so extend,
			// username and sessionid are then not loaded, while uuid already is.
			if (jsonConfig.has(USER_ID)) {
				UserInfo.setUserId(Long
						.valueOf(jsonConfig.getString(USER_ID)));
			}

			if (jsonConfig.has(EXTEND)) {
				UserInfo.setExtend(jsonConfig.getString(EXTEND));
			}

			if (jsonConfig.has(USER_NAME)) {
				UserInfo.setUserName(jsonConfig.getString(USER_NAME));
			}

			if (jsonConfig.has(SESSION_ID)) {
				UserInfo.setSessionId(jsonConfig.getString(SESSION_ID));
			}
		} catch (Throwable t) {
			// missing or unreadable file: keep the current values
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void savaUserLoginInfo(Context activity, boolean isLogout) {
		mContext = activity.getApplicationContext();
		String dir = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE)
				.getAbsolutePath();

		File dataFile = new File(dir, USER_INFO_FILE_NAME);
		FileOutputStream fos = null;

		try {
			if (!dataFile.exists()) {
				dataFile.createNewFile();
			}

			String uuid = UserInfo.getUUId();
			String userid = Long.toString(UserInfo.getUserId());
			String extend = UserInfo.getExtend();
			String username = UserInfo.getUserName();
			// On logout only the session id is blanked. The uuid, user id, extend and name are
			// still written, so they come back on the next init.
			String sessionid = isLogout ? "" : UserInfo.getSessionId();

			JSONObject jsonData = new JSONObject();
			// With org.json a null value, such as a UUID never set, leaves its key out, so a later
			// init keeps whatever UUID is in memory.
			jsonData.put(USER_UUID, uuid);
			jsonData.put(USER_ID, userid);
			jsonData.put(EXTEND, extend);
			jsonData.put(USER_NAME, username);
			jsonData.put(SESSION_ID, sessionid);

			// Opening with false truncates, so the file always holds just the latest record.
			fos = new FileOutputStream(dataFile, false);

			byte[] p = jsonData.toString().getBytes("utf-8");
			byte[] newbuf = ChunkArrayHelper.encode(p, Utils.SYNCHROKEY);
			fos.write(newbuf);
		} catch (Throwable t) {
			// saving is best effort
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
