/*
 * Caches device and app identifiers in static fields once init is called with a Context. The
 * getters return the defaults until then. Values come from Utils for the app and channel ids, from
 * the telephony and Wi-Fi services, from Build.MODEL, and from a static method found by
 * reflection.
 */
package com.belsanex.ganga.usercenter.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belsanex.ganga.usercenter.utils.Utils;

import java.lang.reflect.Method;

/**
 * 游戏设备管理类
 */
public class DeviceInfo {
	private static Context mContext;

	// 游戏应用相关的信息
	private static String mAppId = "";
	private static String mSDKId = "";

	// 移动终端相关的信息
	private static String mIMEI = "";
	private static String mPkgName = "";
	private static String mIMSI = " ";
	private static String mMacAddr = "";
	private static long mS3aUserId = 0;
	private static String mModel = " ";

	/**
	 * The class and method names used by getS3AUserID are held as byte arrays. They are turned
	 * into strings with the platform charset only at lookup.
	 */
	private static byte[] classNameBytes = { 99, 111, 109, 46, 115, 110, 111,
			119, 102, 105, 115, 104, 46, 97, 110, 100, 114, 111, 105, 100, 46,
			97, 104, 101, 108, 112, 101, 114, 46, 65, 80, 97, 121, 109, 101,
			110, 116, 85, 110, 105, 116, 121 };
	private static byte[] methodNameBytes = { 103, 101, 116, 85, 115, 101, 114,
			73, 100 };

	public static void init(Context context) {
		mContext = context;
		mAppId = Utils.getAppId(mContext);
		mSDKId = Utils.getChannelId(mContext);

        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null subscriber or device id becomes an empty string, so these getters never return
        // null after init.
        try {
            mIMSI = mTelephonyMgr.getSubscriberId() == null ? "" : mTelephonyMgr.getSubscriberId();
            mIMEI = mTelephonyMgr.getDeviceId() == null ? "" : mTelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            // Without the phone-state permission both keep their last values.
        }

        WifiManager wifiMgr = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wifiMgr == null) ? null : wifiMgr.getConnectionInfo();
        if (info != null) {
            String macAddress = info.getMacAddress();
            // The int IP address as a string is the fallback, replaced by the MAC address when one
            // is reported. With no connection info the field stays empty.
            mMacAddr = Integer.toString(info.getIpAddress());
            if(macAddress != null) {
                mMacAddr = macAddress;
            }
        }
		mPkgName = mContext.getPackageName();
		mModel = android.os.Build.MODEL;

		mS3aUserId = getS3AUserID(mContext);
	}

	/**
	 * Looks up a static method that takes a Context and returns a Long, then calls it. A missing
	 * class or method, a failed call or a null result all give 0.
	 */
	public static long getS3AUserID(Context context) {
		long dVal = 0;
		try {
			Class<?> cls = Class.forName(new String(classNameBytes));
			Method md = cls.getMethod(new String(methodNameBytes),
					Context.class);
			Long lg = (Long) md.invoke(null, context);
			dVal = lg.longValue();
		} catch (Throwable t) {
			dVal = 0;
		}
		return dVal;
	}

	public static String getAppId() {
		return mAppId;
	}

	public static String getSdkId() {
		return mSDKId;
	}

	public static String getIMEI() {
		return mIMEI;
	}

	public static String getIMSI() {
		return mIMSI;
	}

	public static String getPackageName() {
		return mPkgName;
	}

	public static String getMacAddress() {
		return mMacAddr;
	}

	public static long getS3AUserId() {
		return mS3aUserId;
	}

	public static String getModel() {
		return mModel;
	}
}
