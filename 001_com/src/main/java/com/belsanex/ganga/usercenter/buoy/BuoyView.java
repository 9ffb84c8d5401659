/*
 * Floating buoy view: a RelativeLayout whose background is the drawable named hotspot, resolved by
 * name at construction.
 */
package com.belsanex.ganga.usercenter.buoy;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belsanex.ganga.usercenter.utils.ResourceUtils;

/**
 * 浮标视图，以 hotspot 图片资源作为背景
 */
public class BuoyView extends RelativeLayout {
    public BuoyView(Context context) {
        super(context);
        setBackgroundResource(ResourceUtils.getDrawableId(context, "hotspot"));
    }

}
