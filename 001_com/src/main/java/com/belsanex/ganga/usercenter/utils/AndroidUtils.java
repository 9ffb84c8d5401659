/*
 * Debug log of the user center; it goes through LogHelper, so nothing is logged unless
 * LogHelper.setDebug(true), as the messages can carry personal data.
 */
package com.belsanex.ganga.usercenter.utils;

public class AndroidUtils {
	public static void log(String msg) {
		LogHelper.log(msg);
	}
}
