/*
 * Logs in again with a stored user id and session while showing a "logging in" view, then reports
 * the outcome. The constructor calls autoLogin immediately, so the request starts before the
 * dialog is shown. On success the network callback updates UserInfo, and in every case it posts
 * one message to mHandler, delayed by AUTO_LOGIN_TIME. The handler either reports the login as
 * JSON to the SFUserCenter listener or falls back to UserLoginDialog. If the change-account button
 * was pressed, interruptAuto is set and the handler only closes the dialog.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunk;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunkParser;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.protocol.ProtocolData;
import com.belsanex.ganga.usercenter.protocol.ProtocolParser;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.IPW;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;
import com.belsanex.ganga.usercenter.utils.Utils;

import org.apache.http.ProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginDialog extends Dialog {
    /**
     * Delay in milliseconds (1000) between the reply and its handling, which keeps the logging-in
     * view on screen that long after the reply arrives.
     */
    private static final int AUTO_LOGIN_TIME = 1 * 1000;
	private static final int LOGIN_SUCCESS   = 1;
	private static final int LOGIN_ERROR     = 2;
	private static final int NETWORK_ERROR   = 3;
	
    Context   mContext;
    /**
     * Set by the change-account button; once true, the pending result is dropped and the dialog
     * only dismisses.
     */
    boolean interruptAuto    = false; 
	public AutoLoginDialog(Context context) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		mContext       = context;
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Runs before onCreate. mHandler is already assigned, because field initializers run after
		// super and before the rest of the constructor body.
		autoLogin();
	}
	
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int autoLoginId = ResourceUtils.getLayoutId(getContext(), "belsanex_auto_login");
		View autoLoginView = View.inflate(getContext(), autoLoginId, null);
		setContentView(autoLoginView);
		TextView account = (TextView)autoLoginView.findViewById(getResourceId("user_account"));
		String username  = UserInfo.getUserName();
		// Shows the stored user name followed by the sf_logging string.
		username = username + ResourceUtils.getString(mContext, "sf_logging");
		account.setText(username);
		Button changAccount = (Button)autoLoginView.findViewById(getResourceId("change_accout"));
		changAccount.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
                AndroidUtils.log("AutoLoginDialog onNoDoubleClick: change_accout");
                interruptAuto = true;
				// mContext must be an Activity here, or the cast throws.
				SFUserCenter.instance().logout((Activity)mContext, "Logout");
			}
		});
	}
	
	public void autoLogin() {
		long userid     = UserInfo.getUserId();
		String session  = UserInfo.getSessionId();
		// Reset on every attempt, so an earlier interruption does not cancel this one.
		interruptAuto = false;
		IPW writer = new IPW();
		// The body is the 64-bit user id followed by the length-prefixed session string.
		writer.writeU64(userid);
		writer.writeUTF8WithLength(session, 2);
		
		ComReq comReq = new ComReq();
		comReq.request(mContext, 5, writer, UserSysProtocol.AUTO_LOGIN_REQ, 
				UserSysProtocol.LOGIN_RESP, new IHttpListener() {
			
			@Override
			public void response(boolean isSucc, IPR reader, String failReason) {
				if (isSucc) {
					ProtocolParser protocolParser = new ProtocolParser();
					LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
					protocolParser.addChunkParser(UserSysProtocol.LOGIN_RESP, loginRespChunkParser);
					try {
						ProtocolData protocolData = protocolParser.parse(reader.byteArray());
						LoginRespChunk loginRespChunk = (LoginRespChunk)protocolData.get(UserSysProtocol.LOGIN_RESP);
						// Success requires a LOGIN_RESP chunk with result 0; anything else falls
						// through to the failure branch below.
						if (null != loginRespChunk && loginRespChunk.result == 0) {
							// Copies the fresh session and profile into UserInfo before posting,
							// so the handler's JSON reads the new values.
							UserInfo.setSessionId(loginRespChunk.sessionId);
							UserInfo.setUserId(loginRespChunk.userId);
							UserInfo.setNickName(loginRespChunk.nickName);
							UserInfo.setRegState(loginRespChunk.regState);
							UserInfo.setSex(loginRespChunk.sex);
							UserInfo.setAge(loginRespChunk.age);
							LogHelper.log("autoLogin #thirdUserName=" + loginRespChunk.thirdUserName);
							// For a non-zero login type with a non-empty third-party name, that
							// name becomes the user name; otherwise the server's userName is used.
							if (UserInfo.getLoginType() != UserInfo.LOGIN_TYPE_YIJIE  && loginRespChunk.thirdUserName != null && !loginRespChunk.thirdUserName.isEmpty()) {
								UserInfo.setUserName(loginRespChunk.thirdUserName);
							} else {
								UserInfo.setUserName(loginRespChunk.userName);
							}
							sendMessage(LOGIN_SUCCESS);
							return;
						}
					} catch (ProtocolException e) {
						e.printStackTrace();
					}
				}
				// A request failure, parse error, missing chunk or non-zero result all land here.
				// Only "networkerror" maps to NETWORK_ERROR.
				if (failReason != null && failReason.equals("networkerror")) {
					sendMessage(NETWORK_ERROR);
				} else {
					sendMessage(LOGIN_ERROR);
				}
			}			
		});	
	}
	
    private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
            // Checked when the delayed message arrives, so a tap during the delay still wins over
            // the result.
            if (interruptAuto) {
            	dismiss();
            } else
			switch (msg.what) {
			case LOGIN_SUCCESS:
				AutoLoginDialog.this.dismiss();
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put(SFUserCenter.USER_ID, UserInfo.getUserId());
					jsonData.put(SFUserCenter.USER_NAME, UserInfo.getUserName());
					jsonData.put(SFUserCenter.SESSION_ID, UserInfo.getSessionId());
					jsonData.put(SFUserCenter.EXTEND, UserInfo.getExtend());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Hands the listener code 2 with the JSON string. A JSONException while filling it
				// leaves a partial object, which is still sent.
				SFUserCenter.instance().getListener().onCallBack(2, jsonData.toString());
                //登录成功将自动登录标志设置为0
				AcessInfo.savaUserLoginInfo(mContext, false);
				Utils.setLoginFlag(true);
				break;
				
			case LOGIN_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext,"sf_login_error"), Toast.LENGTH_LONG).show();
				AutoLoginDialog.this.dismiss();
				// Stores true here, the opposite of the success path, before reopening manual
				// login.
				AcessInfo.savaUserLoginInfo(mContext, true);
				UserLoginDialog userLoginDialog = new UserLoginDialog(mContext, "Login");
                userLoginDialog.show();
				break;
			case NETWORK_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"), Toast.LENGTH_LONG).show();
				AutoLoginDialog.this.dismiss();
				// A network failure reopens manual login without changing the stored login info.
				UserLoginDialog userLoginDialog2 = new UserLoginDialog(mContext, "Login");
                userLoginDialog2.show();
				break;
			}
		}
	};
	
	//根据名称获取资源id
	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(getContext(), name);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Swallows the first back press, so back cannot close the dialog while logging in; repeats
	    // go to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	private void sendMessage(int messageCode) {
		Message msg = new Message();
		msg.what = messageCode;
		// Posted with a delay of AUTO_LOGIN_TIME rather than sent at once, which gives the
		// change-account tap that window to set interruptAuto.
		mHandler.sendMessageDelayed(msg, AUTO_LOGIN_TIME);
	}
}
