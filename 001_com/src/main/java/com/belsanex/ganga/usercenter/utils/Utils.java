/*
 * Settings and platform helpers of the user center. init keeps the application context and the
 * server URL that every request is POSTed to; the app, channel and CP ids are the manifest
 * meta-data YIJIE_APPID, YIJIE_CHANNELID and YIJIE_CPID, readable before init. The flags hold
 * the in-memory login state and the host's choices for the switch button and the buoy.
 */
package com.belsanex.ganga.usercenter.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.belsanex.ganga.usercenter.widget.YijieProgressDialog;

import java.util.Random;

public class Utils {
	/**
	 * The AES key of requests, replies and the saved login files.
	 */
	public static final String SYNCHROKEY = "SFUserCenterKey1";
	/**
	 * Handed as a handler to have a download listener called on the download thread.
	 */
	public static final Object ANY_HANDLER = new Object();
	public static byte[] REQUEST_SERVER_URL;

	private static Context sContext;
	private static final Random sRandom = new Random();
	private static YijieProgressDialog sProgress;
	private static boolean sLoginFlag;
	private static boolean sSwitchAccountFlag;
	private static boolean sShowBuoyFlag;
	private static int sSkinIndex;
	private static String sConsumerPhone;
	private static String sConsumerQQ;

	public static void init(Activity activity, String appKey, String serverUrl) {
		sContext = activity.getApplicationContext();
		REQUEST_SERVER_URL = serverUrl.getBytes();
	}

	public static String bytesToString(byte[] b) {
		return StringHelper.newStringUTF8(b);
	}

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}

	public static Random getRandom() {
		return sRandom;
	}

	private static Bundle getMetaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData != null ? metaData : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	/**
	 * Null when the key is absent or its value is not a string.
	 */
	public static String getMetaDataString(Context context, String key) {
		return getMetaData(context).getString(key);
	}

	public static int getMetaDataInt(Context context, String key) {
		return getMetaData(context).getInt(key);
	}

	/**
	 * The value as text whatever its type, or "" when absent.
	 */
	private static String getMetaDataText(Context context, String key) {
		Object value = getMetaData(context).get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public static String getAppId(Context context) {
		return getMetaDataText(context, "YIJIE_APPID");
	}

	public static String getChannelId(Context context) {
		return getMetaDataText(context, "YIJIE_CHANNELID");
	}

	public static String getCPId(Context context) {
		return getMetaDataText(context, "YIJIE_CPID");
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean checkNetwork() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * The APN name of a mobile connection, or null on any other network.
	 */
	public static String getCurrentAPN() {
		NetworkInfo info = getActiveNetwork();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return info.getExtraInfo();
		}
		return null;
	}

	public static boolean isCanUseSim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Hands the text message to the platform; false when it refuses it.
	 */
	public static boolean sendSMS(Context context, PendingIntent sentIntent, PendingIntent deliveryIntent,
			String destination, String text) {
		try {
			SmsManager.getDefault().sendTextMessage(destination, null, text, sentIntent, deliveryIntent);
			return true;
		} catch (RuntimeException e) {
			LogHelper.log(e);
			return false;
		}
	}

	public static void showProgressDialog(Context context, String message) {
		hideProgressDialog();
		sProgress = new YijieProgressDialog(context, message);
		sProgress.setCanceledOnTouchOutside(false);
		sProgress.setCancelable(false);
		sProgress.show();
	}

	public static void hideProgressDialog() {
		if (sProgress != null) {
			sProgress.dismiss();
			sProgress = null;
		}
	}

	public static boolean checkPassWordValid(String password) {
		return password != null && password.length() >= 6;
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isChinese(String text) {
		return text != null && text.matches("[\\u4e00-\\u9fa5]+");
	}

	public static void setLoginFlag(boolean flag) {
		sLoginFlag = flag;
	}

	public static boolean getLoginFlag() {
		return sLoginFlag;
	}

	public static void setSwitchAccountFlag(boolean flag) {
		sSwitchAccountFlag = flag;
	}

	public static boolean getSwitchAccountFlag() {
		return sSwitchAccountFlag;
	}

	public static void setShowBuoyFlag(boolean flag) {
		sShowBuoyFlag = flag;
	}

	public static boolean getShowBuoyFlag() {
		return sShowBuoyFlag;
	}

	public static void setSkinIndex(int index) {
		sSkinIndex = index;
	}

	public static void setConsumerPhone(String phone) {
		sConsumerPhone = phone;
	}

	public static void setConsumerQQ(String qq) {
		sConsumerQQ = qq;
	}
}
