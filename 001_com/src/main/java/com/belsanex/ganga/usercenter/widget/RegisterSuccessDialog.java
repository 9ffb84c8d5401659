/*
 * Shows the account name and initial password from registration and lets the user optionally set a
 * new password before entering the game. The enter button checks any typed password and starts an
 * asynchronous password change. It then dismisses the dialog and reports the user to the
 * SFUserCenter listener without waiting for the change to finish. The change result comes back
 * through mHandler, which shows a toast and, on success, stores the new password in UserInfo.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.SFUserInfoHelper;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccessDialog extends Dialog {

    private TextView mInvalidPasswd;
	private EditText mPasswordInput;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the dialog, so the
	 * toasts run there whatever thread RequestResult uses. On success it saves the text the
	 * password field holds when the message is handled, not the text sent with the request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_PWD_SUCCESS:
				UserInfo.setPassword(mPasswordInput.getText().toString());
				Toast.makeText(
						mContext,
						ResourceUtils.getString(mContext,"sf_change_psw_success"),
						Toast.LENGTH_LONG).show();
				break;
			case CHANGE_PWD_ERROR:
				Toast.makeText(
						mContext,
						ResourceUtils.getString(mContext,"sf_change_psw_failed"),
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	/**
	 * Message codes passed by sendMessage to mHandler: 1 means the change succeeded, 2 that it
	 * failed.
	 */
	private static final int CHANGE_PWD_ERROR = 2;
	protected static final int CHANGE_PWD_SUCCESS = 1;

	
	private Button mBtnEnterGame;
	private Context mContext;
	private String mAccountName;
	private String mInitialPasswd;

	/**
	 * initPwd is shown to the user and later sent as the old password in changePassword.
	 * Touch-outside and standard cancel are turned off; the back key is handled in onKeyDown
	 * instead.
	 */
	public RegisterSuccessDialog(Context context,String accName,String initPwd) {
		super(context, ResourceUtils.getThemeId(context,"sf_dialog_style"));
		this.mAccountName = accName;
		this.mInitialPasswd = initPwd;
		this.mContext = context;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// Must run before setContentView in onCreate, because a window feature cannot be requested
		// once content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
	
	  protected int getResourceId(String resName)
	  {
	    return ResourceUtils.getResourceId(getContext(), resName);
	  }

	  protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    int layoutId = ResourceUtils.getLayoutId(getContext(), "belsanex_setup_passwd");
	    View view = inflater.inflate(layoutId, null);
	    setContentView(view);
	    TextView mTvPhoneAccount =(TextView)findViewById(getResourceId("phone_account"));
	    mTvPhoneAccount.setText(mAccountName);
	    TextView  mTvPhoneInitialPasswd = (TextView)findViewById(getResourceId("phone_initial_passwd"));
	    mTvPhoneInitialPasswd.setText(mInitialPasswd);
	    
	    mInvalidPasswd = (TextView)view.findViewById(getResourceId("invalid_password"));
	    mPasswordInput = (EditText)findViewById(getResourceId("password_input"));
	    mBtnEnterGame = (Button )findViewById(getResourceId("btn_enter_game"));
	    mBtnEnterGame.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View clickedView) {
				 AndroidUtils.log("RegisterSuccessDialog onNoDoubleClick: btn_enter_game");
				regSuccess();
			}
		});
	    
	    mPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			// Hides the invalid-password hint on any edit, so the error raised by regSuccess
			// clears as soon as the user changes the input.
			@Override
			public void afterTextChanged(Editable s) {
				if (mInvalidPasswd.getVisibility() == View.VISIBLE) {
					mInvalidPasswd.setVisibility(View.INVISIBLE);
				}
			}
		});
	  }

	/**
	 * An empty field skips the change. A non-empty value failing Utils.checkPassWordValid shows
	 * the hint and returns with the dialog open and no callback. A valid value starts
	 * changePassword. Unless it returned early, it dismisses and sends code 2 with the user id,
	 * name and session id as JSON, before any change result arrives.
	 */
	private void regSuccess() {
		String pwdInput = mPasswordInput.getText().toString();
		if(pwdInput!=null && pwdInput.length()>=1 ){
			if (Utils.checkPassWordValid(pwdInput)) {
				
			} else {
				mInvalidPasswd.setVisibility(View.VISIBLE);
				return ;
			}
			changePassword();
		}
		dismiss();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(SFUserCenter.USER_ID, UserInfo.getUserId());
			jsonObj.put(SFUserCenter.USER_NAME, UserInfo.getUserName());
			jsonObj.put(SFUserCenter.SESSION_ID, UserInfo.getSessionId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SFUserCenter.instance().getListener()
		.onCallBack(2,jsonObj.toString());
	}
	
	
	/**
	 * A first back press acts as the enter-game button, so the listener hears of the login;
	 * held-key repeats go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			regSuccess();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends the initial password as the old one and the field's text as the new one; RequestResult
	 * turns the outcome into a message code for mHandler.
	 */
	private void changePassword(){
		String newPwd = mPasswordInput.getText().toString();
		String oriPsw = mInitialPasswd;
		if(newPwd==null){
			newPwd = UserInfo.getPassword();
		}
		
		SFUserInfoHelper.instance().modifyUserPassword(mContext, oriPsw, newPwd, 
				new SFUserInfoHelper.SynListener() {

					@Override
					public void RequestResult(boolean success, Object obj) {
						LogHelper.log("changePassword: result=" + success);
						AndroidUtils.log("changePassword: result=" + success);
						if (success) {
							sendMessage(CHANGE_PWD_SUCCESS);
						} else {
							sendMessage(CHANGE_PWD_ERROR);
						}
					}
				});		
	}
	

	private void sendMessage(int msgId) {
		Message msg = new Message();
		msg.what = msgId;
		mHandler.sendMessage(msg);
	}
	
}
