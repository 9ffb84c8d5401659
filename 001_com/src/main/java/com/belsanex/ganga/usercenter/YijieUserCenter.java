/*
 * Static entry points that forward each call, with its arguments unchanged, to the shared
 * SFUserCenter instance, so game code can use the user center without holding an object. The
 * lifecycle methods pass the calling Activity through so SFUserCenter can react to pause, resume,
 * stop and destroy.
 */
package com.belsanex.ganga.usercenter;

import android.app.Activity;

import com.belsanex.cn.ganga.helper.SFExpandListener;
import com.belsanex.cn.yijie.user.YijieUserListener;

import java.util.Map;

public class YijieUserCenter {
	
	public static void init(Activity activity, String appKey, String serverUrl) {
		// Hands the app key and server URL to SFUserCenter, which receives them along with the
		// Activity.
		SFUserCenter.instance().init(activity, appKey, serverUrl);
	}

	public static void setYijieUserListener(Activity activity, YijieUserListener loginListener) {
		// The listener and Activity go straight to SFUserCenter, which delivers login results to
		// it.
		SFUserCenter.instance().setYijieUserListener(activity, loginListener);
	}
	
	public static void login(Activity activity, Object custom) {
		SFUserCenter.instance().login(activity, custom);
	}

	public static void logout(Activity activity, Object custom) {
		SFUserCenter.instance().logout(activity, custom);
	}

	public static void enterUserPlatform(Activity activity) {
		
	}

	public static void showFloatView(Activity activity, int position) {
		// The position value is passed through as given; SFUserCenter decides what it means.
		SFUserCenter.instance().showFloatView(activity, position);
	}

	public static void hideFloatView(Activity activity) {
		SFUserCenter.instance().hideFloatView(activity);
	}

	public static void exit(Activity activity) {
		
	}

	public static void onPause(Activity activity) {
		SFUserCenter.instance().onPause(activity);
	}

	public static void onResume(Activity activity) {
		SFUserCenter.instance().onResume(activity);
	}

	public static void onStop(Activity activity) {
		SFUserCenter.instance().onStop(activity);
	}

	public static void onDestroy(Activity activity) {
		SFUserCenter.instance().onDestroy(activity);
	}

	public static void submitLoginGameRole(Activity activity, Map<String, String> data) {
	
	}

	public static void realNameRegister(Activity activity) {
		SFUserCenter.instance().realNameRegister(activity);
	}
	
	public static void antiAddictionQuery(Activity activity, SFExpandListener listener) {
		// The query result comes back through the given SFExpandListener rather than a return
		// value.
		SFUserCenter.instance().antiAddictionQuery(activity, listener);
	}

	public static void extendFunction(Activity activity, Map<String, String> data) {

	}

	public static boolean isFloatOpen() {
		// Reads the float-view state from SFUserCenter each time; nothing is cached here.
		return SFUserCenter.instance().isFloatOpen();
	}
	
	// 设置用户切换模式标记
	public static void setSwitchAccountFlag(boolean value) {
		SFUserCenter.instance().setSwitchAccountFlag(value);
	}
	
	// 设置默认悬浮窗皮肤
	public static void setSkinIndex(int index) {
		SFUserCenter.instance().setSkinIndex(index);
	}
	
	// 默认显示悬浮窗的开关
	public static void setShowBuoyFlag(boolean value) {
		SFUserCenter.instance().setShowBuoyFlag(value);
	}
	// 添加咨询热线
	public static void addConsumerHotline(String hotline) {
		SFUserCenter.instance().addConsumerHotline(hotline);
	}
	// 添加客服qq
	public static void addConsumerQQ(String qqnumber) {
		SFUserCenter.instance().addConsumerQQ(qqnumber);
	}
	
}
