/*
 * Click listener that calls onNoDoubleClick only when more than 1000 ms have passed since the
 * previous click; subclasses override onNoDoubleClick.
 */
package com.belsanex.ganga.usercenter.utils;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {

    // 两次点击按钮之间的点击间隔不能少于1000毫秒
    private final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        if (currentTime-lastClickTime>MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(view);
        }
        // This is also updated for ignored clicks. With clicks at t, t+1500, t+2200 and t+3100,
        // only the first two run, because each later gap is 700 ms or 900 ms.
        lastClickTime = currentTime;
    }

    public void onNoDoubleClick(View view){}
}
