/*
 * A process-wide singleton that implements UserManager for the host game. init binds to SFService,
 * sets up the DeviceInfo, Utils and AcessInfo helpers, and picks a login type from the channel id.
 * login then opens either the auto-login dialog or the full login dialog. Floating-view calls go
 * through the ISFService binder, and the pause, resume and destroy hooks hide or show that view.
 * The setters only forward values to Utils. init must run before anything else, and gameOver stops
 * and unbinds the service.
 */
package com.belsanex.ganga.usercenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belsanex.cn.ganga.helper.SFExpandListener;
import com.belsanex.cn.yijie.user.UserManager;
import com.belsanex.cn.yijie.user.YijieUserListener;
import com.belsanex.ganga.core.ISFService;
import com.belsanex.ganga.core.SFCallback;
import com.belsanex.ganga.core.SFService;
import com.belsanex.ganga.usercenter.activity.CustomerServiceActivity;
import com.belsanex.ganga.usercenter.activity.UserCenterActivity;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.DeviceInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.protocol.AntiAddictionQuery;
import com.belsanex.ganga.usercenter.protocol.LogoutProtocol;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.Utils;
import com.belsanex.ganga.usercenter.widget.AutoLoginDialog;
import com.belsanex.ganga.usercenter.widget.RealNameRegisterDialog;
import com.belsanex.ganga.usercenter.widget.UserLoginDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SFUserCenter implements UserManager {
    // Custom channel ids that select a special login type
    private static final byte[] LieBaoCustomChannelID = {123, 67, 49, 56, 55, 48, 56, 69, 52, 45, 48, 70, 67, 51, 50, 70, 53, 52, 125};
    private static final byte[] MiGuCustomChannelID = {123, 49, 67, 51, 54, 51, 55, 50, 50, 45, 70, 69, 67, 57, 48, 48, 50, 50, 125};
    private static final byte[] HaoshijieCustomChannelID = {123, 54, 52, 65, 48, 49, 53, 56, 66, 45, 67, 68, 48, 56, 50, 67, 57, 56, 125};
    private static final byte[] FeixiangtianCustomChannelID = {123, 54, 68, 48, 68, 55, 49, 53, 51, 45, 69, 68, 49, 65, 56, 65, 49, 70, 125};

    private static final String TAG = "yijieuser";
    /**
     * Created lazily by instance(). init stores its context, binder and listener list on this
     * shared object, so every caller sees the same state.
     */
    private static SFUserCenter instance;
    /**
     * Holds the application context rather than the Activity, so the service binding is not tied
     * to one screen. It is null before init and after gameOver, and gameOver uses that null as its
     * already-torn-down check.
     */
    private Context mApplictionContext;
    /**
     * Binder proxy to SFService. It is set in onServiceConnected some time after bindService
     * returns, and cleared on disconnect or by gameOver, so every method that uses it checks for
     * null first.
     */
    private ISFService mSFService;
    /**
     * Created only in init, so adding or removing a listener before init dereferences null.
     */
    private List<UserStateChangeListener> mUserStateChangeListeners;
    public static String USER_ID = "userid";
    public static String USER_NAME = "username";
	public static String SESSION_ID = "sessionid";

	public static String EXTEND = "extend";
	
    /**
     * Stored by setYijieUserListener and returned by getListener. Nothing in this class calls it.
     */
    private YijieUserListener mYijieUserListener;
    
    private SFUserCenter() {
    }

    public interface UserStateChangeListener extends SFCallback {
        void onUserStateChange(SFOnlineUser token, Object customParams);
        void onLogout();
    }

    /**
     * The method is synchronized so that two threads making the first call at once cannot each
     * create a separate instance.
     */
    public static synchronized SFUserCenter instance() {
        if (instance == null)
            instance = new SFUserCenter();
        return instance;
    }

    /**
     * BIND_AUTO_CREATE starts SFService if it is not already running. The binder comes back later
     * through mSFServiceConnection, not from this call.
     */
    private void bindSFService() {
        Intent intent = new Intent(mApplictionContext, SFService.class);
        mApplictionContext.bindService(intent, mSFServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void addUserStateChangeListner(UserStateChangeListener listener) {
        mUserStateChangeListeners.add(listener);
    }

    public void removeUserStateChangeListener(UserStateChangeListener listener) {
        mUserStateChangeListeners.remove(listener);
    }

    public void viewUserInfo(Context context) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void userService(Context context) {
        Intent intent = new Intent(context, CustomerServiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Stops the service and then unbinds with the same connection object used to bind. Clearing
     * both fields makes a second call do nothing and makes the float-view methods log instead of
     * calling the service.
     */
    public void gameOver() {
        if (mApplictionContext != null) {
            Intent intent = new Intent(mApplictionContext, SFService.class);
            mApplictionContext.stopService(intent);
            mApplictionContext.unbindService(mSFServiceConnection);
            mApplictionContext = null;
            mSFService = null;
        }
    }

    private ServiceConnection mSFServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSFService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSFService = ISFService.Stub.asInterface(service);
        }
    };

    @Override
    public void init(Activity activity, String appKey, String serverUrl) {
        SFUserCenter sdk = instance();
        sdk.mApplictionContext = activity.getApplicationContext();
        sdk.bindSFService();
        // A new list is made on every init, so listeners registered before a repeated init are
        // dropped.
        sdk.mUserStateChangeListeners = new ArrayList<UserStateChangeListener>();
        DeviceInfo.init(activity);
        Utils.init(activity, appKey, serverUrl);
        AcessInfo.init(activity);

        LogHelper.log("channelId = " + Utils.getChannelId(activity));

        // Each constant's bytes become a String through the platform default charset and are
        // compared with the channel id. A match sets login type 1 to 4 in declaration order. If no
        // constant matches, the login type keeps whatever value it already had.
        if (Utils.getChannelId(activity).equals(new String(LieBaoCustomChannelID))) {
            UserInfo.setLoginType(UserInfo.LOGIN_TYPE_LIEBAO);
        }
        if (Utils.getChannelId(activity).equals(new String(MiGuCustomChannelID))) {
            UserInfo.setLoginType(UserInfo.LOGIN_TYPE_MIGU);
        }
        if (Utils.getChannelId(activity).equals(new String(HaoshijieCustomChannelID))) {
            UserInfo.setLoginType(UserInfo.LOGIN_TYPE_HAOSHIJIE);
        }
        if (Utils.getChannelId(activity).equals(new String(FeixiangtianCustomChannelID))) {
            UserInfo.setLoginType(UserInfo.LOGIN_TYPE_FEIXIANGTIAN);
        }
    }

    @Override
    public void setYijieUserListener(Activity activity, YijieUserListener cb) {
        mYijieUserListener = cb;
    }

    @Override
    public void login(Activity activity, Object extra) {
        // Reloads access info first so that the session id read next reflects what is stored now.
        AcessInfo.init(activity);
        String sessionid = UserInfo.getSessionId();
        // A null session and an empty one both count as no session, so either case opens the full
        // login dialog instead of auto-login.
        boolean hasSession = null != sessionid && !sessionid.equals("");
        LogHelper.log("login #session=" + (hasSession ? "present" : "none"));
        if (hasSession) {
            AutoLoginDialog log = new AutoLoginDialog(activity);
            log.show();
        } else {
            UserLoginDialog log = new UserLoginDialog(activity, "Login");
            log.show();
        }
    }

    @Override
    public void logout(Activity activity, Object extra) {
        LogoutProtocol logout = new LogoutProtocol(activity);
    }

    @Override
    public void enterUserPlatform(Activity activity) {

    }

    @Override
    public void hideFloatView(Activity activity) {
        // Before the service connects, this only logs. A RemoteException is printed and swallowed,
        // so callers never see a failure.
        if (mSFService != null) {
            try {
                mSFService.hideFloatingView();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "dismiss floating menu before initialization completed.");
        }
    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        hideFloatView(activity);
    }

    @Override
    public void onResume(Activity activity) {
        // Showing is gated twice: by the login flag here, and by the show-buoy flag inside
        // showFloatView.
        if (isLogined(activity)) {
            showFloatView(activity, 0);
        }
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Clearing the login flag makes isLogined, and so onResume's show, return false afterwards
        // until the flag is set again.
        hideFloatView(activity);
        Utils.setLoginFlag(false);
    }

    @Override
    public void submitLoginGameRole(Activity activity, Map<String, String> map) {

    }

    @Override
    public void realNameRegister(Activity activity) {
        RealNameRegisterDialog dialog = new RealNameRegisterDialog(activity);
        dialog.show();
    }

    @Override
    public void antiAddictionQuery(Activity activity, SFExpandListener listener) {
        AntiAddictionQuery query = new AntiAddictionQuery(activity, listener);
    }

    @Override
    public void extendFunction(Activity activity, Map<String, String> map) {

    }

    @Override
    public void showFloatView(Activity activity, int functionCode) {
        // This flag is set through setShowBuoyFlag. When it is false, nothing happens and nothing
        // is logged.
        if (Utils.getShowBuoyFlag()) {
            if (mSFService != null) {
                try {
                    mSFService.showFloatingView();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                LogHelper.log("show floating view before initialization completed.");
            }
        }

    }

    public YijieUserListener getListener() {
        return mYijieUserListener;
    }

    @Override
    public boolean isFloatOpen() {
        // Returns false when the binder is not connected yet or when the remote call throws, so a
        // false result does not prove that the view is closed.
        boolean isOpen = false;
        if (mSFService != null) {
            try {
                isOpen = mSFService.isFloatOpen();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            LogHelper.log("isFloatOpen get float status before initialization completed.");
        }
        return isOpen;
    }
    
    @Override
    public void setSwitchAccountFlag(boolean flag){
    	Utils.setSwitchAccountFlag(flag);
    }
    
    @Override
    public void setSkinIndex(int index){
    	Utils.setSkinIndex(index);
    }
    
    @Override
    public void setShowBuoyFlag(boolean flag){
    	Utils.setShowBuoyFlag(flag);
    }

	/**
	 * Login state comes from a flag kept in Utils, not from the session id. The activity argument
	 * is not used.
	 */
	@Override
	public boolean isLogined(Activity activity) {
		return Utils.getLoginFlag();
	}

	@Override
	public String getUserId(Activity activity) {
		return null;
	}
	
	@Override
	public void swichAccount(Activity activity) {
		
	}

	@Override
	public void addConsumerHotline(String consumerHotline) {
		Utils.setConsumerPhone(consumerHotline);
	}

	@Override
	public void addConsumerQQ(String consumerQQ) {
		Utils.setConsumerQQ(consumerQQ);

	}
}
