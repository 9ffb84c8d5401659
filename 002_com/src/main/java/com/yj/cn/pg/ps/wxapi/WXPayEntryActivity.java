/*
 * Receives WeChat SDK pay callbacks: each intent goes to c.a() for dispatch, and each response to
 * onResp is passed on before the activity finishes.
 */
package com.yj.cn.pg.ps.wxapi;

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


        // The launch intent is dispatched only when this check passes.
        if (!c.a().a(this)) {
            ay.a("expction 001");
        }else {
            c.a().a(this, getIntent());
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent.
        setIntent(intent);
        c.a().a(this, getIntent());

    }


    @Override
    public void onReq(BaseReq req) {

    }


    @Override
    public void onResp(BaseResp resp) {
        c.a().a(this, resp);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process, not just this activity.
        System.exit(0);
    }
}
