/*
 * Runs the password-recovery flow for an account typed by the user. startIdentityVerify asks the
 * server which recovery channels are bound, then opens the email dialog, opens the fallback
 * dialog, or starts the phone flow in phoneVerify. In the phone flow, the server returns a code
 * and an SMS channel, and the device sends the code by SMS. checkPhoneVerifyResult then polls the
 * server through the shared SFLooper every 3000 ms until it gets a final result or more than 12
 * retries have run. Request failures and poll outcomes go through sendMessage to mHandler, which
 * picks the next dialog or toast; code, smsChannel, phoneNum, looperIndex and endCheckPhoneVer
 * carry state between these steps.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.core.SFLooper;
import com.belsanex.ganga.usercenter.chunk.CheckPhoneBuilder;
import com.belsanex.ganga.usercenter.chunk.CheckPhoneVerifyChunk;
import com.belsanex.ganga.usercenter.chunk.CheckPhoneVerifyChunkParser;
import com.belsanex.ganga.usercenter.chunk.PhoneChunk;
import com.belsanex.ganga.usercenter.chunk.PhoneChunkParser;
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

public class FindPasswordDialog extends Dialog {

	/**
	 * Message what-codes handled by mHandler's switch; every one except CHECK_FIND_PASSWD_ERROR is
	 * sent with an empty string as msg.obj.
	 */
	private static final int FIND_PASSWD_SUCCESS = 0;
	private static final int FIND_PASSWD_FAIL = 1;

	private static final int NETWORK_ERROR = 2;
	private static final int ACCOUNT_VER_ERROR = 3;
	private static final int CHECK_FIND_PASSWD_ERROR = 4;
	/**
	 * Error kinds, not what-codes: they travel as the Integer msg.obj of CHECK_FIND_PASSWD_ERROR
	 * or go straight to phoneVerifyFail, which maps each to a title and a PhoneVerifyFailDialog
	 * type.
	 */
	private final int CODE_TIMEOUT_ERROR = 10;
	private final int NO_BOUND_PHONE = 11;
	private final int POLLING_ERROR = 12;
	private final int NO_SIM_ERROR = 13;

	/**
	 * checkPhoneVerifyResult gives up only when looperIndex exceeds this value. Starting from 0,
	 * requests run at indexes 0 through 12, which is 13 checks. The 14th call, at index 13, quits
	 * without a request.
	 */
	private final int ACCESS_SERVER_TIMES_MAX = 12;
	/**
	 * Delay in milliseconds handed to SFLooper.invoke before each poll, so 13 pending polls span
	 * roughly 39 seconds plus request time.
	 */
	private final int CHECK_PHONE_VER_INTERVAL = 3000;

	private ImageView mClearAccount;
	private EditText mAccountInput;
	private TextView mInvalidAccount;

	/**
	 * Account shown in the input and passed to every dialog opened from here. The constructor
	 * casts customParams to String, and onCreate calls equals on it, so the caller must pass a
	 * non-null String.
	 */
	private String defaultAccount = "";

	private Context mContext;

	/**
	 * Set from the phoneVerify reply and then replaced by each check reply. The latest value is
	 * what the next poll, the reset dialog and the failure dialog receive.
	 */
	private String code = "";
	private String smsChannel = "";
	/**
	 * Filled from the bind-state reply in startIdentityVerify; phoneVerify sends it, so that reply
	 * must arrive before phoneVerify runs.
	 */
	private String phoneNum = "";

	/**
	 * Static, so the retry count is shared by every instance of this dialog, including the fresh
	 * one opened on FIND_PASSWD_FAIL.
	 */
	private static int looperIndex = 0;
	/**
	 * Set true on every terminal poll result so that any poll still queued returns at once. Only
	 * the failure dialog's dismiss listener sets it back to false.
	 */
	private boolean endCheckPhoneVer = false;

	/**
	 * Set by the failure dialog's cancel listener so its dismiss listener can tell a cancel from a
	 * plain dismissal.
	 */
	boolean cancelFlag = false;

	public FindPasswordDialog(Context context, Object customParams) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mContext = context;
		defaultAccount = (String) customParams;
		// requestFeature has to run before any content is set; setContentView only happens later
		// in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Prepares the shared looper only when hitTest reports it is not ready, because polling
		// posts work to it through invoke.
		if (!SFLooper.instance().hitTest()) {
			SFLooper.instance().prepare(null);
		}
	}
	
	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(getContext(), name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "belsanex_find_password"), null);

		// Back button: closes this dialog and reopens login with the current account.
		view.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View v) {
				AndroidUtils.log("EmailVerifyDialog onNoDoubleClick: " + "btn_reset_password");
				dismiss();
				UserLoginDialog userLoginDialog = new UserLoginDialog(getContext(), defaultAccount);
				userLoginDialog.show();
			}
		});

		view.findViewById(getResourceId("btn_identity_verify")).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				AndroidUtils.log("FindPasswordDialog onNoDoubleClick: " + "btn_identity_verify");
				String alertMsg;
				// checkAccount returns null for a usable account, so any non-null value is the
				// message to show.
				alertMsg = checkAccount(mAccountInput.getText().toString());
				if (alertMsg != null) {
					Toast.makeText(mContext, alertMsg, Toast.LENGTH_LONG).show();
				} else {
					startIdentityVerify();
				}
			}
		});

		TextView otherWaysPrompt = (TextView) view.findViewById(getResourceId("other_ways"));

		String name = ResourceUtils.getString(getContext(), "sf_find_password_by_others_prompt");
		SpannableStringBuilder style = new SpannableStringBuilder(name);
		// Only the appended "other mode" text carries this span, so only that tail of the prompt
		// is clickable; without the LinkMovementMethod set below, the click would not be
		// delivered.
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// 邮箱找回密码
				dismiss();
				AccountVerifyDialog accountVerifyDialog = new AccountVerifyDialog(getContext(),
						defaultAccount);
				accountVerifyDialog.show();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
			}
		};
		String otherModeStrClickable = ResourceUtils.getString(mContext, "sf_other_mode");
		SpannableString clickableSpannableString = new SpannableString(otherModeStrClickable);
		clickableSpannableString.setSpan(clickableSpan, 0, otherModeStrClickable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.append(clickableSpannableString);
		otherWaysPrompt.setText(style);
		otherWaysPrompt.setMovementMethod(LinkMovementMethod.getInstance());

		// The content view must be set before the view lookups that follow.
		setContentView(view);

		mInvalidAccount = (TextView) view.findViewById(getResourceId("invalid_username"));
		mClearAccount = (ImageView) view.findViewById(getResourceId("clear_email"));
		mClearAccount.setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View v) {
				mAccountInput.setText("");
			}
		});
		mAccountInput = (EditText) view.findViewById(getResourceId("email_input"));
		mAccountInput.setFocusableInTouchMode(true);
		// The text watcher is added after this prefill, so prefilling does not change the clear
		// icon's visibility.
		if ((!defaultAccount.equals(""))) {
			mAccountInput.setText(defaultAccount);
		}

		mAccountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() > 0) {
					mClearAccount.setVisibility(View.VISIBLE);
				} else {
					mClearAccount.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mInvalidAccount.getVisibility() == View.VISIBLE) {
					mInvalidAccount.setVisibility(View.INVISIBLE);
				}

			}
		});

	}

	/**
	 * Returns null when valid. A null or empty account gets the empty-input message, and one
	 * shorter than 6 characters gets the invalid message; for example, "abc12" is rejected and
	 * "abc123" passes.
	 */
	public String checkAccount(String account) {
		String alertMsg = null;
		if ((account == null) || ((account != null) && account.isEmpty())) {
			alertMsg = ResourceUtils.getString(mContext, "sf_account_input_empty");
		} else if (account.length() < 6) {
			alertMsg = ResourceUtils.getString(mContext, "sf_invalid_username");
		} 
		return alertMsg;
	}

	private void startIdentityVerify() {
		String accountName = mAccountInput.getText().toString();
		// Keeps the typed name so every later dialog works with the account that was actually
		// checked.
		defaultAccount = accountName;
		IPW ipw = new IPW();
		ipw.writeUTF8WithLength(accountName, 2); // 账号 | string[2] |
		ComReq cq = new ComReq();
		cq.request(mContext, 1, ipw, UserSysProtocol.GET_BIND_STATE_REQ, UserSysProtocol.GET_BIND_STATE_RESP,
				new IHttpListener() {
					@Override
					public void response(boolean status, IPR ipr, String info) {
						if (status) {
							// The reply fields are read in this order: result byte, bind-state
							// byte, phone, then email. Reordering the reads would misread every
							// field after the change.
							int bindResult = ipr.readU8();
							if (bindResult == 0) {
								int bindState = ipr.readU8();

								phoneNum = ipr.readUTF8AsStringWithLength(2);
								String email = ipr.readUTF8AsStringWithLength(2);
								LogHelper.log("startIdentityVerify: #bindResult=" + bindResult + " #bindState=" + bindState + " #phoneNum=" + phoneNum 
										+ " #email=" + email);
								AndroidUtils.log("startIdentityVerify: #bindResult=" + bindResult + " #bindState=" + bindState + " #phoneNum=" + phoneNum 
										+ " #email=" + email);
								// The phone bit takes precedence over the email bit. For example,
								// bindState 0x06 goes to phone recovery, 0x02 to email, and 0x00
								// to the fallback dialog.
								if ((bindState & 0x04) != 0) {
									// 用手机找回密码
									phoneVerify();
									return;

								} else if ((bindState & 0x02) != 0) {
									// 用邮箱找回密码
									dismiss();
									AccountVerifyDialog accountVerifyDialog = new AccountVerifyDialog(getContext(),
											defaultAccount);
									accountVerifyDialog.show();
									return;

								}  else {
									// 没有手机和邮箱，只能选择其他方式找回密码
									dismiss();
									FindPasswordByOthersDialog findPasswordByOthersDialog = new FindPasswordByOthersDialog(getContext(), defaultAccount);
									findPasswordByOthersDialog.show();
									return;
								}
							}

						}
						// Reached when the request failed or bindResult was nonzero; an info of
						// "networkerror" selects the network toast over the account error.
						if (info != null && info.equals("networkerror")) {
							sendMessage(NETWORK_ERROR, "");
						} else {
							sendMessage(ACCOUNT_VER_ERROR, "");
						}
					}
				});
	}

	/**
	 * 通过手机短信找回密码
	 */
	private synchronized void phoneVerify() {

		// Requests a code and SMS channel for phoneNum, which startIdentityVerify must already
		// have filled.
		CheckPhoneBuilder checkBuilder = new CheckPhoneBuilder(UserSysProtocol.PHONE_FORGET_PASSWORD_REQ, phoneNum);
		ComReq cq = new ComReq();
		cq.request(mContext, 5, checkBuilder, UserSysProtocol.PHONE_FORGET_PASSWORD_REQ,
				UserSysProtocol.PHONE_FORGET_PASSWORD_RESP, new IHttpListener() {
					@Override
					public void response(boolean status, IPR ipr, String info) {
						if (status) {
							// 解析返回的数据
							ProtocolParser parser = new ProtocolParser();
							PhoneChunkParser phoneVerChunkParser = new PhoneChunkParser(
									UserSysProtocol.PHONE_FORGET_PASSWORD_RESP);
							parser.addChunkParser(UserSysProtocol.PHONE_FORGET_PASSWORD_RESP, phoneVerChunkParser);
							
							try {
								ProtocolData protocolData = parser.parse(ipr.byteArray());
								
								if (protocolData != null) {
									PhoneChunk phoneVerChunk = (PhoneChunk) protocolData
											.get(UserSysProtocol.PHONE_FORGET_PASSWORD_RESP);
									if(phoneVerChunk != null) {
										LogHelper.log("phoneVerify response: #result=" + phoneVerChunk.result 
												+ " #smsChannel=" + phoneVerChunk.smschannel 
												+ " #mCodes=" + phoneVerChunk.codes);
										AndroidUtils.log("phoneVerify response: #result=" + phoneVerChunk.result 
												+ " #smsChannel=" + phoneVerChunk.smschannel 
												+ " #mCodes=" + phoneVerChunk.codes);
										
										// A result of 0 means a code was issued. Any other result,
										// a parse error, a missing chunk or a failed SMS send
										// falls through to the failure messages at the end.
										if (phoneVerChunk.result == 0) {
											code = phoneVerChunk.codes;
											smsChannel = phoneVerChunk.smschannel;

											// Without a usable SIM no SMS can be sent, so the
											// failure dialog opens directly with the code and
											// channel already stored.
											if (!Utils.isCanUseSim(mContext)) {
												phoneVerifyFail(NO_SIM_ERROR);
												return;
											}

											if (Utils.sendSMS(mContext, null, null, smsChannel, code)) {
												// Resets the shared counter before the first poll.
												// The dialog is dismissed, but its handler and
												// fields keep serving the poll results.
												looperIndex = 0;
												dismiss();
												Utils.showProgressDialog(mContext, "手机验证中...");
												SFLooper.instance().invoke(new Runnable() {
													public void run() {
														checkPhoneVerifyResult(code);
													}
												}, CHECK_PHONE_VER_INTERVAL);
												return;
											}
	
										}
									}
								}
							} catch (ProtocolException e) {
								e.printStackTrace();
							}
						}
						if (info != null && info.equals("networkerror")) {
							sendMessage(NETWORK_ERROR, "");
						} else {
							sendMessage(FIND_PASSWD_FAIL, "");
						}
					}
				});
	}

	/**
	 * Each call sends one check request for codes. Result 1 means success, 0 means pending (count
	 * and reschedule), 3 means no bound phone and 4 means the code expired. Any other outcome
	 * quits the looper and reports failure. All paths except the pending one set endCheckPhoneVer.
	 */
	public synchronized void checkPhoneVerifyResult(String codes) {
		LogHelper.log("checkPhoneVerifyResult: codes=" + codes);
		AndroidUtils.log("checkPhoneVerifyResult: codes=" + codes);
		if (endCheckPhoneVer) {
			return;
		}

		// For example, after 13 pending replies looperIndex is 13, so the next call stops the
		// looper and reports POLLING_ERROR.
		if (looperIndex > ACCESS_SERVER_TIMES_MAX) {		
			looperIndex = 0;
			SFLooper.instance().quit();
			sendMessage(CHECK_FIND_PASSWD_ERROR, POLLING_ERROR);
			return;
		}

		CheckPhoneBuilder checkBuilder = new CheckPhoneBuilder(UserSysProtocol.PHONE_FORGET_PASSWORD_CHECK_REQ, codes);
		ComReq cq = new ComReq();
		cq.request(mContext, 5, checkBuilder, UserSysProtocol.PHONE_FORGET_PASSWORD_CHECK_REQ,
				UserSysProtocol.PHONE_FORGET_PASSWORD_CHECK_RESP, new IHttpListener() {
					@Override
					public void response(boolean status, IPR ipr, String info) {
						if (status) {
							ProtocolParser parser = new ProtocolParser();
							CheckPhoneVerifyChunkParser checkPhoneVerChunkParser = new CheckPhoneVerifyChunkParser();
							parser.addChunkParser(UserSysProtocol.PHONE_FORGET_PASSWORD_CHECK_RESP, checkPhoneVerChunkParser);
							try {
								ProtocolData protocolData = parser.parse(ipr.byteArray());
								if (protocolData != null) {
									CheckPhoneVerifyChunk checkPhoneVerChunk = (CheckPhoneVerifyChunk) protocolData
											.get(UserSysProtocol.PHONE_FORGET_PASSWORD_CHECK_RESP);
									if (checkPhoneVerChunk != null) {
										code = checkPhoneVerChunk.code;
										LogHelper.log("checkPhoneVerifyResult: #result=" + checkPhoneVerChunk.result 
												+ " #msg=" + checkPhoneVerChunk.msg + " #code=" + code);
										AndroidUtils.log("checkPhoneVerifyResult: #result=" + checkPhoneVerChunk.result 
												+ " #msg=" + checkPhoneVerChunk.msg + " #code=" + code);
										if (checkPhoneVerChunk.result == 1) {
											endCheckPhoneVer = true;
											SFLooper.instance().quit();
											sendMessage(FIND_PASSWD_SUCCESS, "");
											return;

										} else if (checkPhoneVerChunk.result == 0) {
											// The counter is incremented only on pending replies,
											// so the limit counts unanswered checks, not failures.
											++looperIndex;
											LogHelper.log("checkPhoneVerifyResult: looperIndex=" + looperIndex);
											SFLooper.instance().invoke(new Runnable() {
												public void run() {
													checkPhoneVerifyResult(code);
												}
											}, CHECK_PHONE_VER_INTERVAL);
											return;
											
										} else if (checkPhoneVerChunk.result == 3) {
											endCheckPhoneVer = true;
											SFLooper.instance().quit();
											// 手机没有绑定
											sendMessage(CHECK_FIND_PASSWD_ERROR, NO_BOUND_PHONE);
											return;
										} else if (checkPhoneVerChunk.result == 4) {
											endCheckPhoneVer = true;
											SFLooper.instance().quit();
											// 验证码过期
											sendMessage(CHECK_FIND_PASSWD_ERROR, CODE_TIMEOUT_ERROR);
											return;
										}

									}

								}
							} catch (ProtocolException e) {
								LogHelper.log(e);
								e.printStackTrace();
							}

						}

						// Reached on a failed request, a parse error, a missing chunk or a result
						// other than 0, 1, 3 or 4; every such case ends polling.
						if (info != null && info.equals("networkerror")) {
							SFLooper.instance().quit();
							endCheckPhoneVer = true;
							sendMessage(NETWORK_ERROR, "");
						} else {
							SFLooper.instance().quit();
							endCheckPhoneVer = true;
							sendMessage(FIND_PASSWD_FAIL, "");
						}

					}
				});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog. Each
	 * message first hides any progress dialog shown for the phone check.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Utils.hideProgressDialog();
			switch (msg.what) {
			case FIND_PASSWD_SUCCESS:
				showResetPasswordDialog();
				break;
			case FIND_PASSWD_FAIL:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_get_code_fail"), Toast.LENGTH_LONG).show();
				dismiss();
				// Reopens a fresh dialog prefilled with whatever is still in the input.
				FindPasswordDialog findPas = new FindPasswordDialog(getContext(), mAccountInput.getText().toString());
				findPas.show();
				break;
				
			case ACCOUNT_VER_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_account_verify_error"), Toast.LENGTH_LONG).show();
				break;

			case CHECK_FIND_PASSWD_ERROR:
				// The cast relies on every CHECK_FIND_PASSWD_ERROR sender passing an int error
				// kind, which is boxed to Integer.
				int type = (Integer) msg.obj;
				LogHelper.log("CHECK_FIND_PASSWD_ERROR = " + type);
				phoneVerifyFail(type);
				break;

			case NETWORK_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"), Toast.LENGTH_LONG).show();

				break;
			
			default:
				break;
			}

		};
	};

	/**
	 * Builds the JSON argument for PhoneVerifyFailDialog. POLLING_ERROR sends only title and type;
	 * the other three kinds also send smschannel, code and phone. Any other error value leaves the
	 * object empty.
	 */
	private void phoneVerifyFail(int error) {

		JSONObject jsonObject = new JSONObject();
		try {
			if (error == CODE_TIMEOUT_ERROR) {
				jsonObject.put("title", ResourceUtils.getString(mContext, "sf_code_timeout"));
				jsonObject.put("type", PhoneVerifyFailDialog.CODE_TIMEOUT_TYPE);
				jsonObject.put("smschannel", smsChannel);
				jsonObject.put("code", code);
				jsonObject.put("phone", phoneNum);
				
			} else if (error == POLLING_ERROR) {
				jsonObject.put("title", ResourceUtils.getString(mContext, "sf_get_phonenum_fail"));
				jsonObject.put("type", PhoneVerifyFailDialog.RECHECK_RESULT_TYPE);
				
			} else if (error == NO_SIM_ERROR) {
				jsonObject.put("title", ResourceUtils.getString(mContext, "sf_no_sim_error"));
				jsonObject.put("type", PhoneVerifyFailDialog.FIND_PASS_TYPE);
				jsonObject.put("smschannel", smsChannel);
				jsonObject.put("code", code);
				jsonObject.put("phone", phoneNum);
				
			} else if (error == NO_BOUND_PHONE) {
				jsonObject.put("title", ResourceUtils.getString(mContext, "sf_no_bound_phone"));
				jsonObject.put("type", PhoneVerifyFailDialog.FIND_PASS_TYPE);
				jsonObject.put("smschannel", smsChannel);
				jsonObject.put("code", code);
				jsonObject.put("phone", phoneNum);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PhoneVerifyFailDialog phoneDialog = new PhoneVerifyFailDialog(mContext, jsonObject.toString());
		// Cancelling a dialog runs its cancel listener before its dismiss listener, which is what
		// makes the flag test below work.
		phoneDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelFlag = true;
				LogHelper.log("PhoneVerifyFailDialog: cancel");
				AndroidUtils.log("PhoneVerifyFailDialog: cancel");
			}
		});
		
		phoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// After a cancel, only the polling state is reset. Any other dismissal restarts
				// polling at once with the latest code, re-preparing the looper because terminal
				// results quit it.
				if (cancelFlag) {
					cancelFlag = false;
					endCheckPhoneVer = false;
					looperIndex = 0;
				} else {
					endCheckPhoneVer = false;
					looperIndex = 0;
					Utils.showProgressDialog(mContext, "手机验证中...");
					if (!SFLooper.instance().hitTest()) {
						SFLooper.instance().prepare(null);
					}
					checkPhoneVerifyResult(code);
				}

			}
		});
		phoneDialog.show();

	}
	
	protected void showResetPasswordDialog() {
		dismiss();
		// Passes the code from the last check reply, not the one originally sent by SMS.
		PhoneResetPasswordDialog phoneResetPassword= new PhoneResetPasswordDialog(getContext(), code, defaultAccount);
		phoneResetPassword.show();
		return;
	}

	/**
	 * Wraps a what-code and payload into a Message so the outcome is handled on mHandler's thread.
	 */
	private void sendMessage(int tag, Object obj) {
		Message msg = new Message();
		msg.what = tag;
		msg.obj = obj;
		mHandler.sendMessage(msg);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event returns to the login dialog and is consumed; auto-repeated
			// events go to the default handling.
			if (event.getRepeatCount() == 0) {
				dismiss();
				UserLoginDialog userLoginDialog = new UserLoginDialog(getContext(), defaultAccount);
				userLoginDialog.show();
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
