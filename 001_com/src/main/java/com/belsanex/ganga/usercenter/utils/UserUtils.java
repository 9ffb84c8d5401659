/*
 * Maps a calendar date to a sign name using two app resource arrays found through ResourceUtils.
 */
package com.belsanex.ganga.usercenter.utils;

import android.content.Context;

import java.util.Calendar;

public class UserUtils {
	/**
	 * 根据月份和日期返回其代表的星座信息
	 */
	public static String getConstellationFromDate(Context context,
			Calendar cal) {
		int[] constellationDeviderDays = context.getResources().getIntArray(
				ResourceUtils.getArrayId(context, "constellation_days"));
		String[] constellations = context.getResources().getStringArray(
				ResourceUtils.getArrayId(context, "constellations"));
		// Calendar.MONTH is zero-based; the lookups below expect 1..12
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		String conste = null;
		// Days before the month's divider day take the sign at month-1, and later days take the
		// one at month, so constellations needs thirteen entries. Example: in March, with a
		// divider of 21, day 25 reads index 3.
		if (day < constellationDeviderDays[month - 1]) {
			conste = constellations[month - 1];

		} else {
			conste = constellations[month];

		}
		return conste;
	}
}
