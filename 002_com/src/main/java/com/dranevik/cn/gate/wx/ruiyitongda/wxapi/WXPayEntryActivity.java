/*
 * Handles IWXAPIEventHandler callbacks: the launch intent and each later intent go to c.a().a, and
 * each response is passed on before the activity closes. Requests are ignored, and destroying the
 * activity ends the whole process.
 */
package com.dranevik.cn.gate.wx.ruiyitongda.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.emagk.cn.wg.commond.gate.wx.ay;
import com.emagk.cn.wg.commond.gate.wx.c;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch intent is forwarded only if this check returns true; otherwise just ay.a is
        // called.
        if (!c.a().a(this)) {
            ay.a("expction 001");
        } else {
            c.a().a(this, getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent below would still return the original launch intent.
        setIntent(intent);
        c.a().a(this, getIntent());
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        c.a().a(this, baseResp);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }
}
