/*
 * The user center as a game calls it; SFUserCenter implements it.
 */
package com.belsanex.cn.yijie.user;

import android.app.Activity;

import com.belsanex.cn.ganga.helper.SFExpandListener;

import java.util.Map;

/**
 * Declares the calls a game makes into the user center: setup with an app key and server URL,
 * login, logout and account switching, the floating buoy and its flags, forwarding of the
 * activity's pause, resume, stop and destroy, role submission, real-name and anti-addiction
 * requests, and the support phone and QQ shown to players. Results of login and logout come back
 * through the listener passed to setYijieUserListener.
 */
public interface UserManager {
	void init(Activity activity, String appKey, String serverUrl);

	void setYijieUserListener(Activity activity, YijieUserListener cb);

	void login(Activity activity, Object extra);

	void logout(Activity activity, Object extra);

	void enterUserPlatform(Activity activity);

	void hideFloatView(Activity activity);

	void exit(Activity activity);

	void onPause(Activity activity);

	void onResume(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void submitLoginGameRole(Activity activity, Map<String, String> map);

	void realNameRegister(Activity activity);

	void antiAddictionQuery(Activity activity, SFExpandListener listener);

	void extendFunction(Activity activity, Map<String, String> map);

	void showFloatView(Activity activity, int functionCode);

	boolean isFloatOpen();

	void setSwitchAccountFlag(boolean flag);

	void setSkinIndex(int index);

	void setShowBuoyFlag(boolean flag);

	boolean isLogined(Activity activity);

	String getUserId(Activity activity);

	void swichAccount(Activity activity);

	void addConsumerHotline(String consumerHotline);

	void addConsumerQQ(String consumerQQ);
}
