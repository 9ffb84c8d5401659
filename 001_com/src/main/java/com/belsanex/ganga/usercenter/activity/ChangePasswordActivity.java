/*
 * Lets the signed-in user replace their password. Three text fields collect the old, new and
 * confirmed passwords. The save button checks the new pair locally, and only then passes the old
 * and new values to SFUserInfoHelper. Every outcome becomes a message code that mHandler shows as
 * a toast. On success the activity returns CHANGE_PWD_SUCCESS and closes, and the launching screen
 * reads that code to end the session. Each field has a clear icon, and typing into a field shows
 * only that field's icon.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.SFUserInfoHelper;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.Utils;

public class ChangePasswordActivity extends Activity {
	
	/**
	 * Resolves a view id from its resource name through ResourceUtils; every view lookup in
	 * onCreate goes through it.
	 */
	protected int getResourceId(String id) {
		return ResourceUtils.getResourceId(this, id);
	}
	
	/**
	 * Public because UserCenterActivity compares its result code against it; the value 1 differs
	 * from RESULT_CANCELED (0), which the back button or a back press returns, so only a completed
	 * change is reported as success.
	 */
	public static final int CHANGE_PWD_SUCCESS = 1;
	private static final int CHANGE_PWD_FAIL = 2;
	private static final int CHANGE_PWD_ERROR = 3;
	private static final int OLD_PWD_ERROR = 4;
	private static final int PWD_INVALID_ERROR = 5;
	private static final int NETWORK_ERROR = 6;
	
	private EditText mOldPasswdInput;
	private EditText mNewPasswdInput;
	private EditText mConfirmedPasswdInput;
	
	private ImageView mOldClearPasswd;
	private ImageView mNewClearPasswd;
	private ImageView mConfirmedClearPasswd;	
	
	/**
	 * Created during construction, so it is bound to that thread's looper; routing outcomes
	 * through it lets the modifyUserPassword callback show toasts and finish the activity there.
	 * Unknown codes hit default and do nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case CHANGE_PWD_SUCCESS:
				Toast.makeText(ChangePasswordActivity.this,ResourceUtils.getString(ChangePasswordActivity.this, "sf_change_psw_success"), Toast.LENGTH_LONG).show();
				// Must come before finish() so the caller receives this code.
				setResult(CHANGE_PWD_SUCCESS);
				ChangePasswordActivity.this.finish();				
				break;
			case CHANGE_PWD_FAIL:
				Toast.makeText(ChangePasswordActivity.this,ResourceUtils.getString(ChangePasswordActivity.this, "sf_change_psw_failed"), Toast.LENGTH_LONG).show();
				break;
			case CHANGE_PWD_ERROR:				
				Toast.makeText(ChangePasswordActivity.this,ResourceUtils.getString(ChangePasswordActivity.this, "sf_change_psw_error"), Toast.LENGTH_LONG).show();
				break;
			case OLD_PWD_ERROR:
				Toast.makeText(ChangePasswordActivity.this,ResourceUtils.getString(ChangePasswordActivity.this, "sf_old_psw_error"), Toast.LENGTH_LONG).show();
				break;
			case PWD_INVALID_ERROR:
				Toast.makeText(ChangePasswordActivity.this,ResourceUtils.getString(ChangePasswordActivity.this, "sf_invalid_passwd"), Toast.LENGTH_LONG).show();
				break;
			case NETWORK_ERROR:
				Toast.makeText(ChangePasswordActivity.this,ResourceUtils.getString(ChangePasswordActivity.this, "sf_network_error"), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = View.inflate(this,ResourceUtils.getLayoutId(this, "belsanex_change_password"),null);
		
		View backBtn = contentView.findViewById(getResourceId("btn_back"));
		backBtn.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
		
		View saveBtn = contentView.findViewById(getResourceId("btn_save_password"));
		saveBtn.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				AndroidUtils.log("ChangePasswordActivity onNoDoubleClick: btn_save_password");                     		     
				// Both the new and the confirmed text must pass checkPassWordValid before they are
				// compared; the old password is not checked here and is sent as typed. If either
				// fails, the result is PWD_INVALID_ERROR even when they match; if both pass but
				// differ, say "abc123" versus "abc124", CHANGE_PWD_ERROR is sent and no request is
				// made.
				if ( Utils.checkPassWordValid(mNewPasswdInput.getText().toString()) && Utils.checkPassWordValid(mConfirmedPasswdInput.getText().toString())){
					if (!mConfirmedPasswdInput.getText().toString().equals(mNewPasswdInput.getText().toString())){
						sendMessage(CHANGE_PWD_ERROR);
					}
					else {
						modifyPassword();
					}
				}
				else {
					sendMessage(PWD_INVALID_ERROR);
				}
			}
		});
		
		mOldPasswdInput = (EditText) contentView.findViewById(getResourceId("old_password_input"));
		mOldClearPasswd = (ImageView) contentView.findViewById(getResourceId("clear_old_password"));
		mOldClearPasswd.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
			    mOldPasswdInput.setText("");
			}
		});
		// The three watchers touch all three clear icons, so they rely on every icon field being
		// assigned later in onCreate; all are set before the content view is shown and typing can
		// start.
		mOldPasswdInput.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mOldClearPasswd.setVisibility(View.VISIBLE);
				mNewClearPasswd.setVisibility(View.INVISIBLE);
				mConfirmedClearPasswd.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mNewPasswdInput = (EditText) contentView.findViewById(getResourceId("new_password_input"));
		mNewClearPasswd = (ImageView) contentView.findViewById(getResourceId("clear_new_password"));
		mNewClearPasswd.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
			    mNewPasswdInput.setText("");
			}
		});
		mNewPasswdInput.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mOldClearPasswd.setVisibility(View.INVISIBLE);
				mNewClearPasswd.setVisibility(View.VISIBLE);
				mConfirmedClearPasswd.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mConfirmedPasswdInput = (EditText) contentView.findViewById(getResourceId("confirmed_password_input"));
		mConfirmedClearPasswd = (ImageView) contentView.findViewById(getResourceId("clear_confirmed_password"));
		mConfirmedClearPasswd.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
			    mConfirmedPasswdInput.setText("");
			}
		});
		mConfirmedPasswdInput.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mOldClearPasswd.setVisibility(View.INVISIBLE);
				mNewClearPasswd.setVisibility(View.INVISIBLE);
				mConfirmedClearPasswd.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});		
		
		// Attached only after every listener is wired.
		setContentView(contentView);		
	}
	
	/**
	 * Reads the old and new text at call time. A true result maps to CHANGE_PWD_SUCCESS; a false
	 * one is mapped by its param string: "networkerror" gives NETWORK_ERROR, "initpasswd" gives
	 * OLD_PWD_ERROR, anything else CHANGE_PWD_FAIL.
	 */
	private void modifyPassword(){
		SFUserInfoHelper.instance().modifyUserPassword(ChangePasswordActivity.this, mOldPasswdInput.getText().toString(),mNewPasswdInput.getText().toString(),new SFUserInfoHelper.SynListener() {
			
			@Override
			public void RequestResult(boolean result, Object param) {
				if (result) {
					sendMessage(CHANGE_PWD_SUCCESS);
				} else {
					if(param.equals("networkerror")) {
						sendMessage(NETWORK_ERROR);
					} else if (param.equals("initpasswd")) {
						sendMessage(OLD_PWD_ERROR);
					} else {
						sendMessage(CHANGE_PWD_FAIL);
					}
				}
								
			}
		});
	}
	
	/**
	 * Queues the code instead of handling it inline, so even calls from the click handler are
	 * processed on a later pass of the looper.
	 */
	private void sendMessage(int message){
		Message msg = new Message();
		msg.what = message;
		mHandler.sendMessage(msg);
	}
}
