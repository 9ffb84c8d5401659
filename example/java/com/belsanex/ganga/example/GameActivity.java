/*
 * Example host: a game's activity doing its part with the user center and no more. It starts the
 * SDK with the server URL it is given, prints every callback, opens the login and forwards its
 * life-cycle.
 */
package com.belsanex.ganga.example;

import android.app.Activity;
import android.os.Bundle;

import com.belsanex.cn.yijie.user.YijieUserListener;
import com.belsanex.ganga.usercenter.YijieUserCenter;

public class GameActivity extends Activity {
	public static final String EXTRA_SERVER_URL = "serverUrl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YijieUserCenter.init(this, "example-app-key", getIntent().getStringExtra(EXTRA_SERVER_URL));
		YijieUserCenter.setYijieUserListener(this, new YijieUserListener() {
			@Override
			public void onCallBack(int code, String data) {
				System.out.println("game: onCallBack(" + code + ", " + data + ")");
			}
		});
		YijieUserCenter.login(this, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YijieUserCenter.onResume(this);
	}

	@Override
	protected void onPause() {
		YijieUserCenter.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		YijieUserCenter.onDestroy(this);
		super.onDestroy();
	}
}
