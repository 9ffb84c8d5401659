/*
 * The floating buoy that SFService shows over the game: a BuoyView in an overlay window at the
 * top left. Showing an open buoy or hiding a closed one does nothing. A tap opens the user center.
 */
package com.belsanex.ganga.usercenter.buoy;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.belsanex.ganga.usercenter.SFUserCenter;

public class BuoyWindow {
	private static final int SIZE_DP = 48;

	private final WindowManager mWindowManager;
	private final BuoyView mView;
	private final WindowManager.LayoutParams mParams;
	private boolean mOpen;

	private BuoyWindow(WindowManager wm, Context context) {
		mWindowManager = wm;
		mView = new BuoyView(context);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SFUserCenter.instance().viewUserInfo(v.getContext());
			}
		});
		int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		mParams = new WindowManager.LayoutParams(size, size, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		mParams.gravity = Gravity.TOP | Gravity.LEFT;
	}

	public static BuoyWindow initHotspot(WindowManager wm, Context context) {
		return new BuoyWindow(wm, context);
	}

	public void showFloatingView() {
		if (!mOpen) {
			mWindowManager.addView(mView, mParams);
			mOpen = true;
		}
	}

	public void hideFloatingView() {
		if (mOpen) {
			mWindowManager.removeView(mView);
			mOpen = false;
		}
	}

	public boolean isFloatOpen() {
		return mOpen;
	}
}
