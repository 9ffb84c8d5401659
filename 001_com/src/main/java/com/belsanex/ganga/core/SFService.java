/*
 * Android service that exposes ISFService through RealService and drives a BuoyWindow.
 * showFloatingView sets isShow, shows the window and starts a polling chain on mHandler;
 * hideFloatingView clears isShow and stops it. Every second the poll checks whether this package
 * owns the top task and the top activity is not in USER_CENTER_ACTIVITY. It shows the window when
 * that holds and hides it when it does not. For example, if the user switches to another app, the
 * window is hidden within a second and comes back on return.
 */
package com.belsanex.ganga.core;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.WindowManager;

import com.belsanex.ganga.usercenter.buoy.BuoyWindow;
import com.belsanex.ganga.usercenter.utils.LogHelper;

import java.util.List;

public class SFService extends Service {
	
	/**
	 * Created once by onBind with double-checked locking, so every client shares one binder.
	 */
	private volatile RealService mService;
	private BuoyWindow mHotspot;
	private ActivityManager mActivityManager;
	
	public static final int HANDLE_CHECK_ACTIVITY = 0;

	public static final int TASK_CODE_SHOW_FLOATING_MENU = 101110001;
	public static final int TASK_CODE_DISMISS_FLOATING_MENU = 101110002;

	/**
	 * Each row becomes a String through new String and is compared with the top activity's class
	 * name; a match makes isSelf return false.
	 */
	public static final byte[][] USER_CENTER_ACTIVITY = {
			{99,111,109,46,115,110,111,119,102,105,115,104,46,103,97,110,103,97,46,117,115,101,114,99,101,110,116,101,114,46,97,99,116,105,118,105,116,121,46,85,115,101,114,67,101,110,116,101,114,65,99,116,105,118,105,116,121},
			{99,111,109,46,115,110,111,119,102,105,115,104,46,103,97,110,103,97,46,117,115,101,114,99,101,110,116,101,114,46,97,99,116,105,118,105,116,121,46,85,115,101,114,68,101,116,97,105,108,115,65,99,116,105,118,105,116,121},
			{99,111,109,46,115,110,111,119,102,105,115,104,46,103,97,110,103,97,46,117,115,101,114,99,101,110,116,101,114,46,97,99,116,105,118,105,116,121,46,65,99,99,111,117,110,116,66,105,110,100,105,110,103,65,99,116,105,118,105,116,121},
			{99,111,109,46,115,110,111,119,102,105,115,104,46,103,97,110,103,97,46,117,115,101,114,99,101,110,116,101,114,46,97,99,116,105,118,105,116,121,46,67,104,97,110,103,101,80,97,115,115,119,111,114,100,65,99,116,105,118,105,116,121},
			{99,111,109,46,115,110,111,119,102,105,115,104,46,103,97,110,103,97,46,117,115,101,114,99,101,110,116,101,114,46,97,99,116,105,118,105,116,121,46,67,117,115,116,111,109,101,114,83,101,114,118,105,99,101,65,99,116,105,118,105,116,121}
	};

	/**
	 * Records that a client asked for the window; the poll only changes the window while this is
	 * true.
	 */
	private boolean isShow = false;
	@Override
	public void onCreate() {
		super.onCreate();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		mHotspot = BuoyWindow.initHotspot(wm, getBaseContext());
	}

	@Override
	public void onDestroy() {
		if (mService != null) {
			try {
				// Goes through the same hide path as a client call, which also cancels pending
				// poll messages.
				mService.hideFloatingView();
				mService = null;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (mService == null) {
			synchronized (this) {
				if (mService == null) {
					mService = new RealService();
				}
			}
		}
		return mService;
	}
	
	private class RealService extends ISFService.Stub {

		@Override
		public void showFloatingView() throws RemoteException {
			 isShow = true;
			 mHotspot.showFloatingView();
			// Removing pending checks first keeps a single polling chain, so repeated show calls
			// do not multiply the polls.
			mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
			mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
		}

		@Override
		public void hideFloatingView() throws RemoteException {
			 isShow = false;
			mHotspot.hideFloatingView();
			mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
		}

		@Override
		public boolean isFloatOpen() throws RemoteException {
			return mHotspot.isFloatOpen();
		}
		
	}
	
	public boolean isSelf(){
		if (mActivityManager == null)
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested, and its top activity decides the result.
		List<RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		boolean isfore = getBaseContext().getPackageName().equals(rti.get(0).topActivity.getPackageName());
		if (isfore) {
			for (int i = 0; i < USER_CENTER_ACTIVITY.length; i++) {
				if (rti.get(0).topActivity.getClassName().equals(new String(USER_CENTER_ACTIVITY[i])))
					return false;
			}
			return isfore;
		}
		return isfore;
	}
	
	
	/**
	 * Built with the no-argument constructor, so it runs on the thread that creates the service.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_CHECK_ACTIVITY:

				// 如果当前应用在最上层，则显示悬浮窗
				if(isSelf()){
					if(isShow){
						if(!mHotspot.isFloatOpen()){
							mHotspot.showFloatingView();
							LogHelper.log("mHandler: # show #  floating view");
						}
					}
				}// 如果不是当前应用在最上层，则隐藏悬浮窗
				else {
					if(isShow){
						if(mHotspot.isFloatOpen()){
							mHotspot.hideFloatingView();
							LogHelper.log("mHandler: # hide #  floating view");
						}
					}
				}
				// Reschedules itself every 1000 ms until hideFloatingView removes the pending
				// message.
				mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000L);
				break;
			}
		}
	};

}
