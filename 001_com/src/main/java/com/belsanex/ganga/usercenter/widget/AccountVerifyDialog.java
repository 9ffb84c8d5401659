/*
 * Asks for an account name, checks it locally, then asks the server which recovery routes the
 * account has bound, and moves the user to the matching next dialog. The verify button runs
 * checkAccount and, if that passes, startIdentityVerify. The network callback only posts messages,
 * and mHandler acts on them. An email-bound account triggers a second request in emailVeryfyReq,
 * and effectiveResp turns its parsed reply into an EmailVerifyDialog, an inline error under the
 * input, or a toast. Back, by button or key, closes this dialog and reopens UserLoginDialog with
 * the account it was given.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.chunk.EmailVerifyChunk;
import com.belsanex.ganga.usercenter.chunk.EmailVerifyChunkParser;
import com.belsanex.ganga.usercenter.chunk.FindPswChunkBuilder;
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

import org.apache.http.ProtocolException;

public class AccountVerifyDialog extends Dialog {
	/**
	 * Message codes shared by sendMessage and mHandler. The success message carries "email" or
	 * "other" in obj; the two error messages carry an empty string.
	 */
	private static final int ACCOUNT_VERIFY_SUCCESS = 1;
	private static final int ACCOUNT_VERIFY_ERROR   = 2;
	private static final int NETWORK_ERROR          = 3;

	private Context   mContext;
    private ImageView mClearAccount;
    private EditText  mAccountInput;
    private TextView  mInvalidAccount;
    /**
     * Account passed in by the caller. It prefills the input and is handed back to UserLoginDialog
     * and on to FindPasswordByOthersDialog.
     */
    private String    defaultAccount = "";
    /**
     * Resend interval taken from a successful email-code reply and passed on to EmailVerifyDialog.
     */
    private int       mIntervalTime;
    
	public AccountVerifyDialog(Context context, Object customParams) {
		super(context,  ResourceUtils.getThemeId(context, "sf_dialog_style"));
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		mContext       = context;
		// customParams must be a String, or this cast throws ClassCastException.
		defaultAccount = (String)customParams;
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Wraps a code and text into a Message for mHandler, so reply handling and UI changes run from
	 * the Looper of the thread that created the dialog rather than inside the network callback.
	 */
	private void sendMessage(int event, String value) {
		Message msg = new Message();
		msg.what     = event;
		msg.obj      = value;
		mHandler.sendMessage(msg);
	}
	
	//根据名称获取资源id
	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(getContext(), name);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService
    		   
       		   (Context.LAYOUT_INFLATER_SERVICE);  
    	
        int accountVerifyViewId = ResourceUtils.getLayoutId(getContext(), "belsanex_account_verify");
        View verifyView = mInflater.inflate(accountVerifyViewId, null);
		verifyView.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				dismiss();
				UserLoginDialog userLoginDialog = new UserLoginDialog(getContext(), defaultAccount);
				userLoginDialog.show();
			}
		});
		
		verifyView.findViewById(getResourceId("btn_identity_verify")).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
	            AndroidUtils.log("AccountVerifyDialog onNoDoubleClick: btn_identity_verify");
                // Reads the current text, so the server is asked about what is typed, not about
                // defaultAccount.
                String errorText = checkAccount(mAccountInput.getText().toString());
				if (errorText != null) {
					Toast.makeText(mContext, errorText, Toast.LENGTH_LONG).show();
				} else {
					startIdentityVerify();		
				}
			}
		});
		
		setContentView(verifyView);
		mInvalidAccount = (TextView)verifyView.findViewById(getResourceId("invalid_username"));
		mClearAccount   = (ImageView)verifyView.findViewById(getResourceId("clear_account"));
		// This listener uses mAccountInput, which is assigned a few lines later; the field is only
		// read when a click happens, and by then it is set.
		mClearAccount.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				mAccountInput.setText("");
			}
		});
		mAccountInput = (EditText)verifyView.findViewById(getResourceId("account_input"));
		mAccountInput.setFocusableInTouchMode(true);		
		// The prefill happens before the watcher below is attached, so it neither updates the
		// clear icon nor hides the error label.
		if (!defaultAccount.equals("")) {
		    mAccountInput.setText(defaultAccount);
		}
		
		mAccountInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear icon only while there is text; INVISIBLE keeps the icon's space
				// in the layout.
				if (s.length() > 0) {
					mClearAccount.setVisibility(View.VISIBLE);
				} else {
					mClearAccount.setVisibility(View.INVISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides the inline message that effectiveResp may have shown for results
				// 2 or 3.
				if (mInvalidAccount.getVisibility() == View.VISIBLE) {
					mInvalidAccount.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Returns null when the account is acceptable, otherwise a localized message. Null or "" gives
	 * sf_account_input_empty, and a length under 6 gives sf_invalid_username, so "abc12" (5 chars)
	 * is rejected and "abc123" passes.
	 */
	public String checkAccount(String account) {
		String errorText = null;
		if (account == null || (account != null && account.isEmpty())) {
			errorText = ResourceUtils.getString(mContext, "sf_account_input_empty");
		} else if (account.length() < 6) {
			errorText = ResourceUtils.getString(mContext, "sf_invalid_username");
		}
		return errorText;
	}
	
    private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Codes other than these three are ignored.
			switch(msg.what) {
			case ACCOUNT_VERIFY_SUCCESS:
                String type = (String)msg.obj;
                // "email" starts the second request. "other" replaces this dialog with
                // FindPasswordByOthersDialog, seeded with the account that was verified.
                if (type.equals("email"))
                    emailVeryfyReq();
                else if (type.equals("other")) {
                	AccountVerifyDialog.this.dismiss();
                	FindPasswordByOthersDialog dialog = new FindPasswordByOthersDialog(getContext(), defaultAccount);
                	dialog.show();
                	
                }
				break;
			case ACCOUNT_VERIFY_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_account_verify_error"), Toast.LENGTH_LONG).show();
				break;
			case NETWORK_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	private void startIdentityVerify() {
		String accountName = mAccountInput.getText().toString();
		defaultAccount = accountName;
		final IPW writer = new IPW();
		// Sends the typed name length-prefixed, with the same width of 2 used when the reply's
		// strings are read below.
		writer.writeUTF8WithLength(accountName, 2);
		ComReq comReq = new ComReq();
		comReq.request(mContext, 1, writer, UserSysProtocol.GET_BIND_STATE_REQ, UserSysProtocol.GET_BIND_STATE_RESP, new IHttpListener() {
			
			@Override
			public void response(boolean isSucc, IPR reader, String failReason) {
				if (isSucc) {
					// The reply is read strictly in order: a result byte, then, only when it is 0,
					// a state byte and two length-prefixed strings (phone, email). Reading out of
					// this order would misalign every later field.
					int bindResult = reader.readU8();
					if (bindResult == 0) {
						int bindState = reader.readU8();
						String phoneNum = reader.readUTF8AsStringWithLength(2);
						String email    = reader.readUTF8AsStringWithLength(2);
						LogHelper.log("AccountVerifyDialog: #bindResult=" + bindResult + " #bindState=" + bindState
								+ " #phoneNum=" + phoneNum + " #email=" + email);
						AndroidUtils.log("AccountVerifyDialog: #bindResult=" + bindResult + " #bindState=" + bindState
								+ " #phoneNum=" + phoneNum + " #email=" + email);
						// Only the bit with value 2 in bindState selects the email route. A state
						// of 3 gives 3 & 2 = 2 and goes to email; a state of 1 gives 0 and goes to
						// "other". The phone and email strings are only logged.
						if ((bindState & 2) != 0) {
							sendMessage(ACCOUNT_VERIFY_SUCCESS, "email");
						} else {
							sendMessage(ACCOUNT_VERIFY_SUCCESS, "other");
						}
						return;
					}
				}
				// Reached on a request failure or a non-zero result byte. Only the exact reason
				// "networkerror" gets the network toast; any other reason, including null, gets
				// the generic verify error.
				if (failReason != null && failReason.equals("networkerror")) {
					sendMessage(NETWORK_ERROR, "");
				} else {
					sendMessage(ACCOUNT_VERIFY_ERROR, "");
				}
			}
		});	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Handles only the first event of a back press; repeats from a held key fall through to
	    // super.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	            dismiss();
		        UserLoginDialog userLoginDialog = new UserLoginDialog(getContext(), defaultAccount);
		        userLoginDialog.show();
	            return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
    private void emailVeryfyReq() {
    	String accountName = mAccountInput.getText().toString();
    	int type = 2;
    	FindPswChunkBuilder findPswChunkBuilder = new FindPswChunkBuilder(UserSysProtocol.EMAIL_VERIF_CODE_REQ, accountName, type);
		ComReq comReq = new ComReq();
		// Unlike startIdentityVerify, this request passes the chunk builder as the body instead of
		// a raw IPW.
		comReq.request(mContext, 5, findPswChunkBuilder, UserSysProtocol.EMAIL_VERIF_CODE_REQ,
				UserSysProtocol.EMAIL_VERIF_CODE_RESP, new IHttpListener() {
			@Override
			public void response(boolean isSucc, IPR reader, String failReason) {
				if (isSucc) {
					ProtocolParser protocolParser = new ProtocolParser();
					EmailVerifyChunkParser emailChunkParser = new EmailVerifyChunkParser();
					// Registers the email parser under the response id, so effectiveResp can look
					// up the parsed EmailVerifyChunk by that same id.
					protocolParser.addChunkParser(UserSysProtocol.EMAIL_VERIF_CODE_RESP, emailChunkParser);
					try {
						ProtocolData protocolData = protocolParser.parse(reader.byteArray());
						if (effectiveResp(protocolData)) {
							return;
						}
					} catch (ProtocolException e) {
						e.printStackTrace();
					}
				}
				if (failReason != null && failReason.equals("networkerror")) {
					sendMessage(NETWORK_ERROR, "");
				} else {
					sendMessage(ACCOUNT_VERIFY_ERROR, "");
				}
			}

		});
	}
    
    // Returns true when the response was handled; otherwise the caller reports an error
    private boolean effectiveResp(ProtocolData protocolData) {
		// Result 0 opens EmailVerifyDialog with the reply's interval and the typed account.
		// Results 2 and 3 show an inline message under the input instead of a toast. Null data, a
		// missing chunk or any other result returns false, so for example result 5 makes the
		// caller show its error toast.
		if (null == protocolData) {
			return false;
		}
		EmailVerifyChunk emailVerifyChunk = (EmailVerifyChunk)protocolData.get(UserSysProtocol.EMAIL_VERIF_CODE_RESP);
		if (null != emailVerifyChunk) {
			LogHelper.log("emailVeryfyReq: #result=" + emailVerifyChunk.result + " #time=" + emailVerifyChunk.intervalTime);
			AndroidUtils.log("emailVeryfyReq: #result=" + emailVerifyChunk.result + " #time=" + emailVerifyChunk.intervalTime);
			if (emailVerifyChunk.result == 0) {
				mIntervalTime = emailVerifyChunk.intervalTime;
				dismiss();
				EmailVerifyDialog emailVerifyDialog = new EmailVerifyDialog(getContext(), mIntervalTime, mAccountInput.getText().toString());
				emailVerifyDialog.show();
				return true;
			} else if (emailVerifyChunk.result == 2) {
				mInvalidAccount.setText(ResourceUtils.getString(mContext, "sf_unbind_email_error"));
				mInvalidAccount.setVisibility(View.VISIBLE);
				return true;
			} else if (emailVerifyChunk.result == 3) {
				mInvalidAccount.setText(ResourceUtils.getString(mContext, "sf_invalid_email"));
				mInvalidAccount.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return false;
	}
}
