/*
 * Keeps a list of user names that have logged in. They are stored as JSON of the form
 * {"historyuser":[{"username":...},...]} in historyaccounts.dat in the app-private "usersys"
 * directory, encoded with ChunkArrayHelper and Utils.SYNCHROKEY. getHistoryAccount reads and
 * decodes the file. setHistoryAccount and deleteAccount each call it first, change the list, then
 * rewrite the whole file. deleteAccount reads mContext, which getHistoryAccount sets just before,
 * so it relies on that call order.
 */
package com.belsanex.ganga.usercenter.info;

import android.content.Context;

import com.belsanex.ganga.usercenter.utils.ChunkArrayHelper;
import com.belsanex.ganga.usercenter.utils.Utils;
import com.belsanex.ganga.usercenter.widget.UserLoginDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAccountsInfo {

	private static Context mContext;

	private static String USER_INFO_DIR_NAME = "usersys";

	private static final String ACCOUNT_INFO_FILE_NAME = "historyaccounts.dat";

	private static String HISTORY_ACCOUNT_KEY = "historyuser";

	private static String ACCOUNT_NAME = "username";

	/**
	 * Returns an empty list when the file does not exist or its array is empty. Returns null when
	 * reading, decoding or parsing fails. Entries without a username key are skipped, and the
	 * order follows the file.
	 */
	public static ArrayList<String> getHistoryAccount(Context context) {
		mContext = context;
		ArrayList<String> historyAccountList = new ArrayList<String>();
		String dir = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE)
				.getAbsolutePath();

		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}

		File fs = new File(dir, ACCOUNT_INFO_FILE_NAME);
		if (!fs.exists()) {
			return historyAccountList;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fs);

			byte[] buf = new byte[(int) fs.length()];
			fis.read(buf);
			byte[] newbuf = ChunkArrayHelper.decode(buf, Utils.SYNCHROKEY);
			String jsonStr = new String(newbuf, "utf-8");

			JSONObject jsonConfig = new JSONObject(jsonStr);

			if (jsonConfig.has(HISTORY_ACCOUNT_KEY)) {
				// The cast assumes the key holds an array. Anything else throws, and the method
				// returns null.
				JSONArray jsonArray = (JSONArray) jsonConfig
						.get(HISTORY_ACCOUNT_KEY);
				if (jsonArray != null) {
					if (jsonArray.length() == 0) {
						return historyAccountList;
					}

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsoninfo = jsonArray.getJSONObject(i);
						if (jsoninfo.has(ACCOUNT_NAME)) {
							String username = jsoninfo.getString(ACCOUNT_NAME);
							historyAccountList.add(username);
						}
					}
				}
			}
		} catch (Throwable t) {
			// unreadable file
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return historyAccountList;
	}

	/**
	 * Appends a name only if it is not already present, so names stay unique and keep first-login
	 * order. For example, with [a, b], adding b returns at once and adding c writes [a, b, c].
	 */
	public static void setHistoryAccount(Context context, String username) {
		mContext = context;
		List<String> list = HistoryAccountsInfo.getHistoryAccount(context);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// username must be non-null once the list has entries, since equals is called on
				// it.
				if (username.equals(list.get(i))) {

					return;
				}
			}
		}

		String dir = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE)
				.getAbsolutePath();

		File dataFile = new File(dir, ACCOUNT_INFO_FILE_NAME);
		FileOutputStream fos = null;

		try {
			if (!dataFile.exists()) {
				dataFile.createNewFile();
			}

			JSONObject jsonData = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonMeteInfo;
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					jsonMeteInfo = new JSONObject();
					jsonMeteInfo.put(ACCOUNT_NAME, list.get(i));
					jsonArray.put(i, jsonMeteInfo);
				}
				jsonMeteInfo = new JSONObject();
				jsonMeteInfo.put(ACCOUNT_NAME, username);
				jsonArray.put(list.size(), jsonMeteInfo);
			} else {
				// When the stored file cannot be read, the list is null and the file is rewritten
				// holding only the new name, dropping whatever it held.
				jsonMeteInfo = new JSONObject();
				jsonMeteInfo.put(ACCOUNT_NAME, username);
				jsonArray.put(0, jsonMeteInfo);
			}

			jsonData.put(HISTORY_ACCOUNT_KEY, jsonArray);

			fos = new FileOutputStream(dataFile, false);

			byte[] p = jsonData.toString().getBytes("utf-8");
			byte[] newbuf = ChunkArrayHelper.encode(p, Utils.SYNCHROKEY);
			fos.write(newbuf);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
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

	/**
	 * Removes the first matching name and rewrites the file. It returns true whenever the list
	 * could be read, even if the name was not in it, and false only when getHistoryAccount gave
	 * null.
	 */
	public static boolean deleteAccount(Context context, String username) {
		boolean isDelete = false;

		ArrayList<String> accountList = getHistoryAccount(context);
		if (accountList != null) {
			for (int i = 0; i < accountList.size(); i++) {
				if (username.equals(accountList.get(i))) {
					accountList.remove(i);
					break;
				}
			}

			// Tells UserLoginDialog whether any accounts remain after the removal.
			if (accountList.size() == 0) {
				UserLoginDialog.setHistoryAccount(username, false);
			} else {
				UserLoginDialog.setHistoryAccount(username, true);
			}

			String dir = mContext.getDir(USER_INFO_DIR_NAME,
					Context.MODE_PRIVATE).getAbsolutePath();

			File dataFile = new File(dir, ACCOUNT_INFO_FILE_NAME);
			FileOutputStream fos = null;

			JSONObject jsonData = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonMeteInfo;

			try {
				for (int i = 0; i < accountList.size(); i++) {
					jsonMeteInfo = new JSONObject();
					jsonMeteInfo.put(ACCOUNT_NAME, accountList.get(i));
					jsonArray.put(i, jsonMeteInfo);
				}
				jsonData.put(HISTORY_ACCOUNT_KEY, jsonArray);
			} catch (JSONException e) {
				// If building the JSON fails, the file is still rewritten below from whatever
				// jsonData holds at that point.
				e.printStackTrace();
			}

			try {
				fos = new FileOutputStream(dataFile, false);
				byte[] p = jsonData.toString().getBytes("utf-8");
				byte[] newbuf = ChunkArrayHelper.encode(p, Utils.SYNCHROKEY);
				fos.write(newbuf);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			isDelete = true;
		}

		return isDelete;
	}

}
