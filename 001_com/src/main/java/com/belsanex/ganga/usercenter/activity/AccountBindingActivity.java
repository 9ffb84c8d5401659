/*
 * Lets the user bind or unbind a phone number and an email address on their account and keeps the
 * two rows of the screen in step with UserInfo's bind-state bits (4 for phone, 2 for email).
 * Binding email opens BindEmailDialog and refreshes the screen through updateView when it closes.
 * Binding a phone asks the server for an SMS channel and code, sends that SMS, then polls the
 * server every 3000 ms through SFLooper until a result ends the poll or the attempt limit is
 * passed. Network callbacks report outcomes by posting codes to mHandler, which hides the progress
 * dialog and shows a toast or PhoneVerifyFailDialog.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.core.SFLooper;
import com.belsanex.ganga.usercenter.SFUserInfoHelper;
import com.belsanex.ganga.usercenter.chunk.CheckPhoneBuilder;
import com.belsanex.ganga.usercenter.info.RegisterInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;
import com.belsanex.ganga.usercenter.utils.Utils;
import com.belsanex.ganga.usercenter.widget.BindEmailDialog;
import com.belsanex.ganga.usercenter.widget.PhoneVerifyFailDialog;

import org.json.JSONException;
import org.json.JSONObject;

//绑定手机和电子邮箱
public class AccountBindingActivity extends Activity {
	protected int getResourceId(String string) {
		return ResourceUtils.getResourceId(this, string);
	}

	/**
	 * Message codes handled by mHandler; CHECK_BIND_RESULT_ERORR carries one of the Integer error
	 * codes below in msg.obj.
	 */
	private final static int BIND_PHONE_SUCCESS = 1;
	private final static int BIND_PHONE_FAIL = 2;
	private final static int UNBIND_SUCCESS = 3;
	private final static int UNBIND_FAIL = 4;
	private final static int NETWORK_ERROR = 5;
	private final static int CHECK_BIND_RESULT_ERORR = 6;// 检查手机绑定的结果的状态

	/**
	 * Error codes passed to phoneVerifyFail, which picks the dialog's title and type from them.
	 */
	private final int CODE_TIMEOUT_ERROR = 10;
	private final int POLLING_ERROR = 12;
	private final int PHONE_BOUND_ERROR = 11;
	private final int NO_SIM_ERROR = 13;// 无sim卡或则sim非法

	/**
	 * The poll gives up once looperIndex exceeds 10: counts 0 to 10 each send a request, so up to
	 * 11 checks about 3 s apart before POLLING_ERROR.
	 */
	private final int ACCESS_SERVER_TIMES_MAX = 10;
	private final int CHECK_PHONE_REG_INTERVAL = 3000;
	/**
	 * Filled from the bindPhone response and reused when the failure dialog needs to send the SMS
	 * again; code is also overwritten by each poll response.
	 */
	private String smsChannel;
	private String code;
	private String boundPhone;// 已经绑定的手机号
	private static int looperIndex = 0; // 查询绑定结果的轮询次数
	/**
	 * Once true, any check already queued on SFLooper returns at once; it is reset on unbind
	 * success and when the failure dialog closes.
	 */
	private boolean endCheckBindPhone = false;// true 表示查询绑定的轮询已结束
	/**
	 * Static, so the static updateView can reach the current screen's views.
	 */
	private static Button bindEmailButton;
	private static TextView bindEmailText;
	private static Button bindPhoneButton;
	private static TextView bindPhoneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "belsanex_account_binging"));
		getUserInfo();
		findViewById(getResourceId("btn_back")).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						AccountBindingActivity.this.finish();
					}
				});
		bindPhoneButton = (Button) findViewById(getResourceId("btn_phone_bind"));
		bindPhoneButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				AndroidUtils.log("AccountBindingActivity onNoDoubleClick: btn_phone_bind");
				// Bit 4 of the reg state marks a bound phone, so the same button unbinds (type 1)
				// or starts binding.
				if ((UserInfo.getRegState() & 4) != 0)
					unbind(1);
				else
					bindPhone();
			}
		});
		bindPhoneText = (TextView) findViewById(getResourceId("phone_text"));
		bindPhoneText.setHint(ResourceUtils.getString(this, "sf_bind_state_unbind"));
		bindPhoneText.setEnabled(false);
		// When a phone is bound, the row shows the number and the button becomes "unbind"; with
		// reg type 4 that button is disabled and grayed.
		if ((UserInfo.getRegState() & 4) != 0) {
			bindPhoneText.setText(UserInfo.getPhoneNum());
			bindPhoneButton.setText(ResourceUtils.getString(this, "sf_unbind"));
			if (UserInfo.getRegType() == 4) {
				bindPhoneButton.setEnabled(false);
				bindPhoneButton
						.setBackgroundColor(ResourceUtils.getColorId(this, "sf_gray"));
			} else {
				bindPhoneButton.setEnabled(true);
			}
		}
		bindEmailButton = (Button) findViewById(getResourceId("btn_email_bind"));
		bindEmailButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				AndroidUtils.log("AccountBindingActivity onNoDoubleClick: btn_email_bind");
				// Bit 2 marks a bound email; unbind type 0 is the email.
				if ((UserInfo.getRegState() & 2) != 0)
					unbind(0);
				else
					bindEmail();
			}
		});
		bindEmailText = (TextView) findViewById(getResourceId("email_bind_text"));
		bindEmailText.setHint(ResourceUtils.getString(this, "sf_bind_state_unbind"));
		bindEmailText.setEnabled(false);
		// Mirrors the phone row: reg type 3 disables and grays the email unbind button.
		if ((UserInfo.getRegState() & 2) != 0) {
			bindEmailText.setText(UserInfo.getEmail());
			bindEmailButton.setText(ResourceUtils.getString(this, "sf_unbind"));
			if (UserInfo.getRegType() == RegisterInfo.EMAIL_REG_TYPE) {
				bindEmailButton.setEnabled(false);
				bindEmailButton
						.setBackgroundColor(ResourceUtils.getColorId(this, "sf_gray"));
			} else {
				bindEmailButton.setEnabled(true);
			}
		}
		// The looper must be prepared before bindPhone schedules polls on it; onDestroy quits it.
		if (!SFLooper.instance().hitTest())
			SFLooper.instance().prepare(null);

	}

	/**
	 * Only logs or toasts the outcome; the rows in onCreate are filled from whatever UserInfo
	 * already holds.
	 */
	public void getUserInfo() {
		SFUserInfoHelper.instance().getUserInfo(this,
				new SFUserInfoHelper.SynListener() {
					@Override
					public void RequestResult(boolean suc, Object o) {
						if (suc) {
							LogHelper.log("AccountBindingActivity:get user info success");
						} else {
							Toast.makeText(
									AccountBindingActivity.this,
									ResourceUtils.getString(AccountBindingActivity.this,
											"sf_get_userinfo_error"), Toast.LENGTH_LONG)
									.show();
						}
					}
				});
	}

	/**
	 * 刷新界面
	 */
	public static void updateView(final Activity activity) {
		// Uploads user info and, on success, rewrites one row from UserInfo: when both bits are
		// set only the email row is refreshed, since the phone check is an else-if.
		SFUserInfoHelper.instance().UploadInfo(activity,
				new SFUserInfoHelper.SynListener() {

					@Override
					public void RequestResult(boolean suc, Object o) {
						if (suc) {
							if ((UserInfo.getRegState() & 2) != 0) {
								bindEmailText.setText(UserInfo.getEmail());
								bindEmailButton.setText(ResourceUtils.getString(activity,
										"sf_unbind"));
								if (UserInfo.getRegType() == RegisterInfo.EMAIL_REG_TYPE) {
									bindEmailButton.setEnabled(false);
									bindEmailButton.setBackgroundColor(ResourceUtils
											.getColorId(activity, "sf_gray"));
								} else {
									bindEmailButton.setEnabled(true);
								}
							} else if ((UserInfo.getRegState() & 4) != 0) {
								bindPhoneText.setText(UserInfo.getPhoneNum());
								bindPhoneButton.setText(ResourceUtils.getString(activity,
										"sf_unbind"));
								if (UserInfo.getRegType() == 4) {
									bindPhoneButton.setEnabled(false);
									bindPhoneButton.setBackgroundColor(ResourceUtils
											.getColorId(activity, "sf_gray"));
								} else {
									bindPhoneButton.setEnabled(true);
								}
							}
						} else {
							// A failure object equal to "networkerror" gets the network toast; any
							// other value gets the generic update error.
							if (o.equals("networkerror")) {
								Toast.makeText(
										activity,
										ResourceUtils.getString(activity,
												"sf_network_error"), Toast.LENGTH_LONG)
										.show();

							} else {
								Toast.makeText(
										activity,
										ResourceUtils.getString(activity,
												"sf_update_userinfo_error"),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	/**
	 * type 1 removes the phone, type 0 the email; on success the local copy is cleared before the
	 * row is reset.
	 */
	private void unbind(final int type) {
		SFUserInfoHelper.instance().unbind(this, type,
				new SFUserInfoHelper.SynListener() {
					@Override
					public void RequestResult(boolean suc, Object o) {
						if (suc) {
							if (1 == type) {
								// 改变手机号
								SFUserInfoHelper.instance().modityPhoneNum("");
								// 改变等级
								SFUserInfoHelper.instance().modityBindState(
										UserInfo.getRegState() ^ 4);
								bindPhoneText.setText(ResourceUtils.getString(
										AccountBindingActivity.this, "sf_bind_state_unbind"));
								bindPhoneButton.setText(ResourceUtils.getString(
										AccountBindingActivity.this, "sf_bind_phone_text"));
							} else if (type == 0) {
								// 改变邮箱账号
								SFUserInfoHelper.instance().modityEmail("");
								// 改变email等级
								SFUserInfoHelper.instance().modityBindState(
										UserInfo.getRegState() ^ 2);
								bindEmailText.setText(ResourceUtils.getString(
										AccountBindingActivity.this, "sf_bind_state_unbind"));
								bindEmailButton.setText(ResourceUtils.getString(
										AccountBindingActivity.this, "sf_bind_email_text"));
							}
							sendMessage(UNBIND_SUCCESS, "");
						} else {
							if (o.equals("networkerror"))
								sendMessage(NETWORK_ERROR, "");
							else
								sendMessage(UNBIND_FAIL, "");
						}
					}
				});
	};

	private void bindEmail() {
		// The dialog does the email binding itself; this screen only refreshes its rows when the
		// dialog is dismissed.
		BindEmailDialog dialog = new BindEmailDialog(this, "bind");
		dialog.setOwnerActivity(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				updateView(AccountBindingActivity.this);
			}
		});
		dialog.show();
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message first hides any progress dialog, so a poll result or error always ends
			// the "verifying" spinner.
			Utils.hideProgressDialog();
			switch (msg.what) {
			case BIND_PHONE_SUCCESS:
				Toast.makeText(AccountBindingActivity.this,
						ResourceUtils.getString(AccountBindingActivity.this, "sf_bind_success"),
						Toast.LENGTH_LONG).show();
				break;

			case BIND_PHONE_FAIL:
				Toast.makeText(AccountBindingActivity.this,
						ResourceUtils.getString(AccountBindingActivity.this, "sf_get_code_fail"),
						Toast.LENGTH_LONG).show();
				break;
			case UNBIND_SUCCESS:
				// Resetting the poll state lets a later bindPhone start a fresh run of checks.
				endCheckBindPhone = false;
				looperIndex = 0;
				Toast.makeText(AccountBindingActivity.this,
						ResourceUtils.getString(AccountBindingActivity.this, "sf_unbind_success"),
						Toast.LENGTH_LONG).show();
				break;

			case UNBIND_FAIL:
				Toast.makeText(AccountBindingActivity.this,
						ResourceUtils.getString(AccountBindingActivity.this, "sf_unbind_fail"),
						Toast.LENGTH_LONG).show();
				break;
			case NETWORK_ERROR:
				Toast.makeText(AccountBindingActivity.this,
						ResourceUtils.getString(AccountBindingActivity.this, "sf_network_error"),
						Toast.LENGTH_LONG).show();
				break;
			case CHECK_BIND_RESULT_ERORR:
				// msg.obj is the Integer error code put there by sendMessage, for example
				// POLLING_ERROR (12).
				int errerCode = (Integer) msg.obj;
				AndroidUtils.log("CHECK_BIND_RESULT_ERORR = " + errerCode);
				phoneVerifyFail(errerCode);
				break;
			}
		};
	};

	/**
	 * Routes results from callbacks through mHandler, which was created on the activity's thread,
	 * so toasts and dialogs are shown there.
	 */
	private void sendMessage(int Tag, Object obj) {
		Message msg = new Message();
		msg.what = Tag;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private void bindPhone() {
		// The success payload is a JSON string; smschannel and codes are read only if present, so
		// missing keys or a parse error leave the previous values in place.
		SFUserInfoHelper.instance().bindPhone(this,
				new SFUserInfoHelper.SynListener() {
					@Override
					public void RequestResult(boolean suc, Object o) {
						if (suc) {
							try {
								JSONObject jsonObject = new JSONObject((String) o);
								if (jsonObject.has("smschannel"))
									smsChannel = jsonObject.getString("smschannel");
								if (jsonObject.has("codes"))
									code = jsonObject.getString("codes");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Without a usable SIM the SMS cannot be sent, so the failure dialog
							// opens with NO_SIM_ERROR (13).
							if (!Utils.isCanUseSim(AccountBindingActivity.this)) {
								AndroidUtils.log("bindPhone: no sim card or invalide");
								phoneVerifyFail(NO_SIM_ERROR);
							} else {
								// Only a sent SMS starts the spinner and the first check 3000 ms
								// later, as a fresh poll; if sending fails nothing further happens.
								if (Utils.sendSMS(AccountBindingActivity.this, null, null,
										smsChannel, code)) {
									endCheckBindPhone = false;
									looperIndex = 0;
									Utils.showProgressDialog(AccountBindingActivity.this,
											"手机验证中...");
									SFLooper.instance().invoke(new Runnable() {

										@Override
										public void run() {
											checkBindPhoneResult(code);

										}
									}, CHECK_PHONE_REG_INTERVAL);

								}
							}
						} else {
							if (o.equals("networkerror"))
								sendMessage(NETWORK_ERROR, "");
							else
								sendMessage(BIND_PHONE_FAIL, "");
						}
					}
				});
	}

	/**
	 * 轮询服务器查询绑定手机是否成功
	 * 
	 * @param codes
	 */
	public synchronized void checkBindPhoneResult(String codes) {
		LogHelper.log("checkBindPhoneResult : code=" + codes);
		AndroidUtils.log("checkBindPhoneResult: code=" + codes);
		// A queued check that fires after the poll has ended does nothing.
		if (endCheckBindPhone)
			return;
		// Past the limit the counter is reset here and POLLING_ERROR is reported;
		// endCheckBindPhone is left false.
		if (looperIndex > ACCESS_SERVER_TIMES_MAX) {
			looperIndex = 0;
			sendMessage(CHECK_BIND_RESULT_ERORR, POLLING_ERROR);
		} else {
			CheckPhoneBuilder checkBuilder = new CheckPhoneBuilder(
					UserSysProtocol.BIND_PHONE_CHECK_REQ, codes);
			ComReq cq = new ComReq();
			cq.request(AccountBindingActivity.this, 2, checkBuilder,
					UserSysProtocol.BIND_PHONE_CHECK_REQ, UserSysProtocol.BIND_PHONE_CHECK_RESP,
					new IHttpListener() {

						@Override
						public void response(boolean suc, IPR r, String otherErr) {
							if (suc) {
								// Response fields are read in this order: a result byte, then
								// three strings read with readUTF8AsStringWithLength(2) for
								// message, bound phone and a fresh code.
								int result = r.readU8();
								String msg = r.readUTF8AsStringWithLength(2);
								boundPhone = r.readUTF8AsStringWithLength(2);
								code = r.readUTF8AsStringWithLength(2);
								LogHelper.log("checkBindPhoneResult: #result=" + result
										+ " #msg=" + msg + " #phoneNum=" + boundPhone
										+ " #code=" + code);
								AndroidUtils.log("checkBindPhoneResult: #result=" + result
										+ " #msg=" + msg + " #phoneNum=" + boundPhone
										+ " #code=" + code);
								// Result 1 means the phone is bound: store the number, set bit 4,
								// sync the stored user info, then update the row before stopping
								// the poll.
								if (result == 1) {
									SFUserInfoHelper.instance().modityPhoneNum(boundPhone);
									SFUserInfoHelper.instance().modityBindState(
											UserInfo.getRegState() | 4);
									SFUserInfoHelper.instance().synDate();
									SFUserInfoHelper.instance().updateStaticUserInfo();
									bindPhoneText.setText(boundPhone);
									bindPhoneButton.setText(ResourceUtils.getString(
											AccountBindingActivity.this, "sf_unbind"));
									if (UserInfo.getRegType() == 4) {
										bindPhoneButton.setEnabled(false);
										bindPhoneButton.setBackgroundColor(ResourceUtils
												.getColorId(AccountBindingActivity.this,
														"sf_gray"));
									} else {
										bindPhoneButton.setEnabled(true);
									}
									endCheckBindPhone = true;
									sendMessage(BIND_PHONE_SUCCESS, "");
									return;
								} else if (result == 0) {
									looperIndex++;
									LogHelper.log("checkBindPhoneResult: looperIndex="
											+ looperIndex);
									AndroidUtils.log("checkBindPhoneResult: looperIndex="
											+ looperIndex);
									SFLooper.instance().invoke(new Runnable() {
										@Override
										public void run() {
											checkBindPhoneResult(code);
										}
									}, CHECK_PHONE_REG_INTERVAL);
									return;
								} else if (result == 4) {
									// 验证码过期
									endCheckBindPhone = true;
									sendMessage(CHECK_BIND_RESULT_ERORR, CODE_TIMEOUT_ERROR);
									return;
								} else if (result == 3) {
									// 手机号已经存在
									endCheckBindPhone = true;
									sendMessage(CHECK_BIND_RESULT_ERORR, PHONE_BOUND_ERROR);
									return;
								}
							}
							// Reached when the request failed or the result was none of 0, 1, 3 or
							// 4; either way the poll stops.
							if (otherErr != null && otherErr.equals("networkerror")) {
								endCheckBindPhone = true;
								sendMessage(NETWORK_ERROR, "");
							} else {
								endCheckBindPhone = true;
								sendMessage(BIND_PHONE_FAIL, "");
							}

						}
					});
		}
	}

	/**
	 * Set by the failure dialog's cancel listener so the dismiss listener can tell a cancel from
	 * an ordinary close.
	 */
	boolean cancelFlag = false;

	/**
	 * Builds the JSON that PhoneVerifyFailDialog reads: a title string, a numeric type and, except
	 * for POLLING_ERROR, the SMS channel and code for another attempt.
	 */
	private void phoneVerifyFail(int errCode) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (errCode == CODE_TIMEOUT_ERROR) {
				jsonObject.put("title",
						ResourceUtils.getString(AccountBindingActivity.this, "sf_code_timeout"));
				jsonObject.put("type", PhoneVerifyFailDialog.CODE_TIMEOUT_TYPE);
				jsonObject.put("smschannel", smsChannel);
				jsonObject.put("code", code);
			} else if (errCode == PHONE_BOUND_ERROR) {
				String phoneNumString = ResourceUtils.getString(AccountBindingActivity.this,
						"sf_bound_phone_error");
				String maskedPhone = boundPhone;
				// Hides digits of numbers longer than 8 characters: the first 3 are kept, then
				// "****", then everything from index 7, so "12345678901" becomes "123****8901".
				if (boundPhone.length() > 8) {
					maskedPhone = boundPhone.substring(0, 3) + "****"
							+ boundPhone.substring(7);
				}

				// The resource string is a format pattern that takes the masked number.
				phoneNumString = String.format(phoneNumString, maskedPhone);
				jsonObject.put("title", phoneNumString);
				jsonObject.put("type", PhoneVerifyFailDialog.BIND_PHONE_TYPE);
				jsonObject.put("smschannel", smsChannel);
				jsonObject.put("code", code);
			} else if (errCode == POLLING_ERROR) {
				jsonObject.put(
						"title",
						ResourceUtils.getString(AccountBindingActivity.this,
								"sf_get_phonenum_fail"));
				jsonObject.put("type", PhoneVerifyFailDialog.RECHECK_RESULT_TYPE);
			} else if (errCode == NO_SIM_ERROR) {
				jsonObject.put("title",
						ResourceUtils.getString(AccountBindingActivity.this, "sf_no_sim_error"));
				jsonObject.put("type", PhoneVerifyFailDialog.BIND_PHONE_TYPE);
				jsonObject.put("smschannel", smsChannel);
				jsonObject.put("code", code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PhoneVerifyFailDialog dialog = new PhoneVerifyFailDialog(this,
				jsonObject.toString());
		dialog.setOwnerActivity(AccountBindingActivity.this);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			// onCancel runs before the dismiss listener for the same cancel, so the flag is
			// already set when onDismiss checks it.
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelFlag = true;
				AndroidUtils.log("PhoneVerifyFailDialog: cancel");
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// After a cancel the poll state is only reset; any other dismissal resets it and
				// restarts checking at once with the current code.
				if (cancelFlag) {
					cancelFlag = false;
					endCheckBindPhone = false;
					looperIndex = 0;
				} else {
					endCheckBindPhone = false;
					looperIndex = 0;
					Utils.showProgressDialog(AccountBindingActivity.this, "手机验证中...");
					checkBindPhoneResult(code);
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the looper prepared in onCreate, so no queued check runs after the screen is gone.
		SFLooper.instance().quit();
	}
}
