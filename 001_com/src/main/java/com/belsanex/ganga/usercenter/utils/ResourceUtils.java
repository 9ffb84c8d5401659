/*
 * Finds the user center's resources by name in the context's package, as the host app merges
 * them; getColorId gives the colour value itself, since its callers hand it to setBackgroundColor.
 */
package com.belsanex.ganga.usercenter.utils;

import android.content.Context;
import android.view.View;

public class ResourceUtils {
	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResourceId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getThemeId(Context context, String name) {
		return getId(context, name, "style");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getArrayId(Context context, String name) {
		return getId(context, name, "array");
	}

	public static int getColorId(Context context, String name) {
		return context.getResources().getColor(getId(context, name, "color"));
	}

	public static String getString(Context context, String name) {
		return context.getResources().getString(getId(context, name, "string"));
	}

	public static View findViewByName(Context context, View root, String name) {
		return root.findViewById(getResourceId(context, name));
	}
}
