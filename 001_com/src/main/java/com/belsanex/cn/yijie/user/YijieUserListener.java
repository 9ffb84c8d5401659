/*
 * What the game hears back from the user center: 2 login succeeded (data is the user's JSON),
 * 5 login cancelled, 6 login failed, 7 logout succeeded, 8 logout failed.
 */
package com.belsanex.cn.yijie.user;

public interface YijieUserListener {
	void onCallBack(int code, String data);
}
