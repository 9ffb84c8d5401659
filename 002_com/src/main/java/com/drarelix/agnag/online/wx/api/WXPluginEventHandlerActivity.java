/*
 * Hands each incoming intent to c.a with this activity, both at creation and when the activity is
 * reused. It then turns the reply received in a(...) into a Bundle, posts it as message 15 to the
 * Handler from c.a(), and closes.
 */
package com.drarelix.agnag.online.wx.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class WXPluginEventHandlerActivity extends Activity
        implements e {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("wxplugin", "PA OC ");

        try {
            c.a(this, getIntent());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("wxplugin", "PA ON");
        // Without setIntent, getIntent() would still return the intent that first started the
        // activity.
        setIntent(intent);
        c.a(this, getIntent());
    }

    @Override
    public void a(a baseResp) {

        int tp = baseResp.a();
        // res is 0 only when tp is 1 and field a is 0, otherwise 1. It is only logged.
        int res = ((tp == 1) && (baseResp.a == 0)) ? 0 : 1;

        Handler handler = c.a();
        Message msg = handler.obtainMessage(15);
        Bundle bundle = new Bundle();
        baseResp.a(bundle);
        msg.obj = bundle;
        handler.sendMessage(msg);
        Log.d("wxplugin", "PA OR" + baseResp.a + " t:" + baseResp.a() + " r:" + res);
        finish();
    }
}
