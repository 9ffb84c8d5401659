/*
 * Sends logs to Log.e under a fixed tag with a prefix, but only after setDebug(true). errorInfo
 * holds whatever text was last given to setLastErrorInfo.
 */
package com.belsanex.ganga.usercenter.utils;

import android.util.Log;

public class LogHelper {
	public static final String TAG = "yijie";
	
	public static boolean debug = false;
	public static String errorInfo = "";
	
	public static void setDebug(boolean flag){
		debug = flag;
	}
	
	public static void log(String msg){
		if (debug) {
			Log.e(TAG, "USERSYSTEM: " + msg);
		}
	}
	/**
	 * Logs only getMessage(), with no stack trace.
	 */
	public static void log(Throwable e){
		if (debug) {
			Log.e(TAG, "USERSYSTEM: " + e.getMessage());
		}
	}
	
	public static void setLastErrorInfo(String msg){
		errorInfo = msg;
	}
}
