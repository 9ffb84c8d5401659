/*
 * A broadcast receiver whose constructor and onReceive are both empty, so every delivered
 * broadcast is ignored.
 */
package com.dranevik.cn.gate.wx.ruiyitongda.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WXAppRegister extends BroadcastReceiver {
    public WXAppRegister() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
