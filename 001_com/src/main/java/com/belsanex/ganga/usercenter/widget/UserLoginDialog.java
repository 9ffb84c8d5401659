/*
 * Runs the account login dialog. onCreate builds the input form. The entered credentials then go
 * to one of three places, chosen by UserInfo.getLoginType(): the user-system protocol through
 * ComReq, one of several third-party SDKs, or an HTTP form endpoint. Every outcome is posted as a
 * code through sendMessage to mHandler, which runs on the thread that built the dialog and shows
 * toasts, reopens dialogs or calls the SFUserCenter listener. Third-party logins finish with
 * requestThirdLogin, which turns the external account into a user-system session. Phone
 * registration sends an SMS and then polls on SFLooper until it succeeds, fails or passes the
 * retry limit; views, context and several flags are static and shared with the last dialog
 * created.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.haoshijie.sdk.HSJSDK;
import com.liebao.sdk.LBSDK;
import com.misdk.sdk.MISDK;
import com.belsanex.ganga.core.SFLooper;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.chunk.CheckPhoneBuilder;
import com.belsanex.ganga.usercenter.chunk.CheckPhoneRegChunk;
import com.belsanex.ganga.usercenter.chunk.CheckPhoneRegChunkParser;
import com.belsanex.ganga.usercenter.chunk.LoginChunkBuilder;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunk;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunkParser;
import com.belsanex.ganga.usercenter.chunk.PhoneChunk;
import com.belsanex.ganga.usercenter.chunk.PhoneChunkParser;
import com.belsanex.ganga.usercenter.chunk.QuickLoginChunk;
import com.belsanex.ganga.usercenter.chunk.QuickLoginChunkParser;
import com.belsanex.ganga.usercenter.chunk.UUidChunkBuilder;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.DeviceInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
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
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.ThirdLoginCallback;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;
import com.belsanex.ganga.usercenter.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.ProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modal dialog that cannot be cancelled by touch or the cancel action; results leave it only
 * through mHandler and the SFUserCenter listener codes 2, 5 and 6.
 */
public class UserLoginDialog extends Dialog {

	/**
	 * Poll limit compared with the static looperIndex at the top of checkPhoneRegResult.
	 */
	private final int ACCESS_SERVER_TIMES_MAX = 20;

	/**
	 * Delay handed to SFLooper.invoke before the first phone-registration check and between later
	 * checks.
	 */
	private final int CHECK_PHONE_REG_INTERVAL = 2000;

	/**
	 * Account names read from HistoryAccountsInfo; reloaded each time the list opens, so click
	 * positions index the same list the adapter shows.
	 */
	private ArrayList<String> mHistoryAccouts;

	/**
	 * Whether the history list is currently shown; toggled by the more-account button and cleared
	 * by typing, picking an entry or setHistoryAccount. Static, so shared by all instances.
	 */
	private static boolean isShowHistoryAccount = false;

	/**
	 * Message codes posted through sendMessage; each selects one branch of mHandler.handleMessage.
	 */
	public static final int LOGIN_SUCCESS = 1;

	public static final int LOGIN_ERROR = 2;

	public static final int NETWORK_ERROR = 3;

	public static final int PHONE_REG_ERROR = 4;

	public static final int CHECK_PHONE_REG_ERROR = 5;

	public static final int QUICK_REG_ERROR = 6;
	public static final int FEIXIANGTIAN_LOGIN = 7;

	/**
	 * The constructor argument cast to String: "login" in any case means prefill the stored user
	 * name, any other text goes into the account field as it is.
	 */
	private String mCustomParams;

	/**
	 * Static so setHistoryAccount can reach the views without an instance; it and the other static
	 * views refer to the dialog whose onCreate ran last.
	 */
	private static ImageView mMoreAccount;

	private ImageView mClearAccount;

	private ImageView mClearPasswd;

	private static EditText mAccountInput;

	private static EditText mPasswdInput;

	private ListView mAccountList;

	/**
	 * Context of the most recently constructed dialog; used for toasts, resources and requests,
	 * and cast to Activity for the SDK register and find-password calls.
	 */
	private static Context mContext;

	/**
	 * Account name kept between the first step of a third-party login and its requestThirdLogin
	 * callback, which stores it as the user name.
	 */
	private String mAccountName = "";

	/**
	 * Count of pending replies in the phone-registration poll; static, and reset to 0 when the
	 * poll fails or gives up.
	 */
	private static int looperIndex = 0;

	PacketWriter packetWriter = new PacketWriter();

	/**
	 * Set when a quick registration starts, so showLoginSuccess shows the generated credentials
	 * instead of reporting a plain login; cleared there.
	 */
	private static boolean isQuickRegister = false;

	/**
	 * Code from the phone registration reply; sent in the SMS body and passed to every poll.
	 */
	private String mCodes = "";

	/**
	 * Set when the poll finds the phone registration complete; read and cleared by
	 * showLoginSuccess.
	 */
	private static boolean isPhoneRegister = false;

	/**
	 * Once true, every later checkPhoneRegResult call on this instance returns at once, so polls
	 * still queued on the looper do nothing.
	 */
	private boolean endCheckPhoneReg = false;

	/**
	 * Returns the static context, that is, the one given to the most recently constructed dialog.
	 */
	public static Context getmContext() {
		return mContext;
	}

	/**
	 * Updates the form after a history account changes: clears the account field if it holds
	 * username, and shows or hides the more-account button. It dereferences the static views, so a
	 * dialog must have run onCreate first.
	 */
	public static void setHistoryAccount(String username, boolean isVisible) {
		if (username.equals(mAccountInput.getText().toString())) {
			mAccountInput.setText("");
		} 
		if (isVisible) {
			mMoreAccount.setVisibility(View.VISIBLE);
		} else {
			mMoreAccount.setVisibility(View.INVISIBLE);
		}
		isShowHistoryAccount = false;
	}

	/**
	 * Looks up a view id by resource name through ResourceUtils, so views are found by name at run
	 * time.
	 */
	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(getContext(), name);
	}

	/**
	 * customParams must be a non-null String, because onCreate calls equalsIgnoreCase on it; the
	 * back key is handled in onKeyDown instead of the cancel action.
	 */
	public UserLoginDialog(Context context, Object customParams) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mContext = context;
		mCustomParams = (String) customParams;
		// The window feature must be requested before any content is set, which happens only at
		// the end of onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Prepares the shared SFLooper when hitTest() returns false, before any phone-registration
		// poll is scheduled on it.
		if (!SFLooper.instance().hitTest()) {
			SFLooper.instance().prepare(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflates the layout by name; every findViewById below searches this view, which becomes
		// the dialog content only at the end through setContentView.
		View view = View.inflate(getContext(),
				ResourceUtils.getLayoutId(getContext(), "belsanex_login_input_dialog"),
				null);

		// 帐号输入框
		mAccountInput = (EditText) view.findViewById(getResourceId("account_input"));
		// Only the YIJIE type keeps the layout's own hint; every other type shows the generic
		// "user name" hint.
		if(UserInfo.getLoginType() != UserInfo.LOGIN_TYPE_YIJIE) {
			mAccountInput.setHint("用户名");
		}
		// Example: new UserLoginDialog(ctx, "login") fills in UserInfo.getUserName() if one is
		// stored; new UserLoginDialog(ctx, ""), as mHandler uses, leaves the field empty.
		if (mCustomParams.equalsIgnoreCase( "login")) {
			if (UserInfo.getUserName() != null) {
				mAccountInput.setText(UserInfo.getUserName());
			}
		} else {
			mAccountInput.setText(mCustomParams);
		}
		// Editing the account shows its clear button and hides the history list; beforeTextChanged
		// hides the password clear button, so only the field being edited offers one.
		mAccountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				mClearAccount.setVisibility(View.VISIBLE);
				mAccountList.setVisibility(View.INVISIBLE);
				isShowHistoryAccount = false;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				mClearPasswd.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 帐号清除按钮
		mClearAccount = (ImageView) view.findViewById(getResourceId("clear_account"));

		// Clearing the account also clears the password, since the password belongs to the old
		// account.
		mClearAccount.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				mAccountInput.setText("");
				mPasswdInput.setText("");
			}
		});

		mAccountList = (ListView) view.findViewById(getResourceId("history_accounts"));
		// Raised above its siblings so the drop-down list draws over the password field and
		// buttons.
		mAccountList.bringToFront();
		mAccountList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes mHistoryAccouts, the same list instance the adapter was
						// built from when the list was opened.
						mAccountInput.setText(mHistoryAccouts.get(position));
						mAccountList.setVisibility(View.INVISIBLE);
						isShowHistoryAccount = false;
					}

				});

		mHistoryAccouts = HistoryAccountsInfo.getHistoryAccount(mContext);
		// 历史帐号
		mMoreAccount = (ImageView) view.findViewById(getResourceId("more_account"));
		mMoreAccount.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Toggles the list; opening it reloads the history and builds a new adapter, so
				// entries added or removed since onCreate appear.
				if (isShowHistoryAccount) {
					mAccountList.setVisibility(View.INVISIBLE);
					isShowHistoryAccount = false;
				} else {
					mHistoryAccouts = HistoryAccountsInfo.getHistoryAccount(mContext);
					HistoryAccountAdapter adapter = new HistoryAccountAdapter(mContext,
							mHistoryAccouts);
					mAccountList.setAdapter(adapter);
					mAccountList.setVisibility(View.VISIBLE);
					isShowHistoryAccount = true;
				}
			}
		});
		// The button is hidden only for a loaded but empty history; a null history leaves it
		// visible.
		if (mHistoryAccouts != null && mHistoryAccouts.size() == 0) {
			mMoreAccount.setVisibility(View.INVISIBLE);
		} else {
			mMoreAccount.setVisibility(View.VISIBLE);
		}
		// 密码输入框
		mPasswdInput = (EditText) view.findViewById(getResourceId("password_input"));

		// 密码清除按钮
		mClearPasswd = (ImageView) view.findViewById(getResourceId("clear_password"));

		mClearPasswd.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {

				mPasswdInput.setText("");
			}
		});

		// The password clear button follows the text length, shown for one or more characters and
		// hidden when empty; beforeTextChanged hides the account clear button.
		mPasswdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					mClearPasswd.setVisibility(View.VISIBLE);
				} else {
					mClearPasswd.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				mClearAccount.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 快速注册
		view.findViewById(getResourceId("btn_quick_regist"))
				.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View view) {
						AndroidUtils.log("UserLoginDialog onNoDoubleClick: btn_quick_regist");
						// SMS registration is used only for the YIJIE type, with no stored UUID,
						// when Utils.isCanUseSim allows it; every other case goes to
						// quickUserRegister, which branches again by type.
						if (UserInfo.getUUId() == null && UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_YIJIE) {
							if (Utils.isCanUseSim(mContext)) {
								phoneRegister();
							} else {
								quickUserRegister();
							}
						} else {
							quickUserRegister();
						}
					}
				});

		// 立即登录
		view.findViewById(getResourceId("btn_login_immediately"))
				.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View view) {
						AndroidUtils.log("UserLoginDialog onNoDoubleClick: btn_login_immediately");
						// Emptiness and length rules are checked only for the YIJIE type; other
						// types pass the raw text to their SDK or endpoint.
						String errorText = null;
						if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_YIJIE) {
							errorText = checkLoginAccount(mAccountInput.getText().toString(), mPasswdInput.getText().toString());
						}
						if (errorText != null) {
							Toast.makeText(mContext, errorText,
									Toast.LENGTH_LONG).show();
						} else {
							loginImmediately();
						}
					}
				});

		// 其它方式注册
		TextView othersRegister = (TextView) view.findViewById(getResourceId("tv_others_register"));
		String others = othersRegister.getText().toString();
		// The whole label becomes one clickable span; the LinkMovementMethod set below is what
		// delivers touches to ClickableSpan.onClick.
		SpannableString spannableStr = new SpannableString(others);
		spannableStr.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// This dialog closes before the register dialog opens, which receives the typed
				// account name.
				dismiss();
				UsernameRegisterDialog dialog = new UsernameRegisterDialog(
						getContext(), mAccountInput.getText().toString());
				dialog.show();
			}
		}, 0, others.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 有下划线
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF999999);
		// Opaque gray (ARGB 0xFF999999) replaces the link color ClickableSpan would apply; the
		// same span object is also set on the forgot-password label.
		spannableStr.setSpan(colorSpan, 0, others.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		othersRegister.setText(spannableStr);
		othersRegister.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The username registration link is hidden for the three SDK types and the HTTP type;
		// INVISIBLE keeps its layout space.
		if (UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_LIEBAO || UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_MIGU ||UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_HAOSHIJIE || UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_FEIXIANGTIAN) {
			othersRegister.setVisibility(View.INVISIBLE);
		}
		
		// 忘记密码
		TextView tvForgotPasswd = (TextView) view.findViewById(getResourceId("tv_forgot_passwd"));
		String forgotPasswd = tvForgotPasswd.getText().toString();
		SpannableString forgotPasswdSpannable = new SpannableString(forgotPasswd);
		forgotPasswdSpannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// For the SDK types a result of 1 clears and focuses the password for a new entry;
				// any other value shows sf_reset_psw_error.
				if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_LIEBAO) {
					int result = LBSDK.findPassword((Activity) mContext);
					if(result == 1) {
						mPasswdInput.setText("");
						mPasswdInput.requestFocus();
					} else {
						Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_reset_psw_error"), Toast.LENGTH_LONG).show();
					}
	        	} else if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_MIGU) {
	    			int result = MISDK.findPassword((Activity) mContext);
					if(result == 1) {
						mPasswdInput.setText("");
						mPasswdInput.requestFocus();
					} else {
						Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_reset_psw_error"), Toast.LENGTH_LONG).show();
					}
	        	} else if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_FEIXIANGTIAN) {
	        		// Opens the external page through ACTION_VIEW; this dialog stays open.
	        		Uri url = Uri.parse("http://im.partner-platform.example");
					Intent intent = new Intent(Intent.ACTION_VIEW, url);
					mContext.startActivity(intent);
	        	} else {
	        		// Every other type closes this dialog and opens FindPasswordDialog with the
	        		// typed account.
	        		dismiss();
	    			FindPasswordDialog dialog = new FindPasswordDialog(
	    					getContext(), mAccountInput.getText().toString());
	    			dialog.show();
	        	}				
			}
		}, 0, forgotPasswd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 有下划线
		forgotPasswdSpannable.setSpan(colorSpan, 0, forgotPasswd.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvForgotPasswd.setText(forgotPasswdSpannable);
		tvForgotPasswd.setMovementMethod(LinkMovementMethod.getInstance());

		setContentView(view);
	}

	/**
	 * Routes the typed credentials by login type; no branch returns a result, all report through
	 * sendMessage.
	 */
	private void loginImmediately() {
		String accountName = mAccountInput.getText().toString();
		String password = mPasswdInput.getText().toString();
		
		if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_LIEBAO) {
			liebaoLogin(accountName, password);
		} else if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_MIGU) {
			miguLogin(accountName, password);
		} else if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_HAOSHIJIE) {
			try {
				haoshijieLogin(accountName, password);
			} catch (UnsupportedEncodingException e) {
				// An encoding failure while building the signed request is only printed, so no
				// message reaches mHandler.
				e.printStackTrace();
			}
		} else if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_FEIXIANGTIAN) {
			FeixiangtianLogin(accountName, password);
		} else {
			userLogin(accountName, password);
		}
	}
	
	/**
	 * Sends a LOGIN_REQ chunk built from the account and password and reads the LOGIN_RESP chunk
	 * from the reply. checkPhoneRegResult also calls it with server-issued credentials.
	 */
	private void userLogin(String account, String password) {
		LogHelper.log("userLogin: #accountName="+account);
		AndroidUtils.log("userLogin: #accountName="+account);
		LoginChunkBuilder loginChunkBuilder = new LoginChunkBuilder(UserSysProtocol.LOGIN_REQ, account, password);
		ComReq cq = new ComReq();
		cq.request(mContext, 5, loginChunkBuilder, UserSysProtocol.LOGIN_REQ, UserSysProtocol.LOGIN_RESP, new IHttpListener() {
			@Override
			public void response(boolean result, IPR reader, String notes) {
				if (result) {
					ProtocolParser parser = new ProtocolParser();
					LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
					parser.addChunkParser(UserSysProtocol.LOGIN_RESP, loginRespChunkParser);
					try {
						ProtocolData protocolData = parser.parse(reader.byteArray());
						LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(UserSysProtocol.LOGIN_RESP);
						if(loginRespChunk != null) {
							LogHelper.log("userLogin: #result="+loginRespChunk.result+" #userId="+loginRespChunk.userId+" #userName="+loginRespChunk.userName);
							AndroidUtils.log("userLogin: #result="+loginRespChunk.result+" #userId="+loginRespChunk.userId+" #userName="+loginRespChunk.userName);
														
							// result 0 is success; the session fields are copied into UserInfo
							// before LOGIN_SUCCESS is posted, because showLoginSuccess reads them.
							if(loginRespChunk.result == 0) {
								UserInfo.setSessionId(loginRespChunk.sessionId);
								UserInfo.setUserId(loginRespChunk.userId);
								UserInfo.setNickName(loginRespChunk.nickName);
								UserInfo.setRegState(loginRespChunk.regState);
								UserInfo.setSex(loginRespChunk.sex);
								UserInfo.setAge(loginRespChunk.age);
								UserInfo.setUserName(loginRespChunk.userName);
								// The phone-registration path calls this after the dialog was
								// already dismissed, hence the check.
								if (UserLoginDialog.this.isShowing()) {
									UserLoginDialog.this.dismiss();
								}
								sendMessage(LOGIN_SUCCESS, "");
								return;
							}
						}
					} catch (ProtocolException e) {
						e.printStackTrace();
					}
				} 
				
				// Every other outcome ends here: failed request, missing chunk, non-zero result or
				// parse error. The notes text "networkerror" picks NETWORK_ERROR over LOGIN_ERROR.
				if (notes != null && notes.equals("networkerror")) {
					sendMessage(NETWORK_ERROR, "");
				} else {
					sendMessage(LOGIN_ERROR, "");
				}
			}
		});
	}
	
	/**
	 * Two-step login. LBSDK.login checks the credentials and returns JSON. requestThirdLogin then
	 * exchanges the returned userid and sessionid for a user-system session.
	 */
	private void liebaoLogin(String accountName, String password) {
		JSONObject resuleJson;
		String loginResult;
		// When the string lookup returns null, the key is read as an int and converted, so a
		// numeric value such as 1001 arrives as "1001".
		String liebaoChannelID = Utils.getMetaDataString(mContext, "LIEBAO_CHANNEL_ID");
		if (liebaoChannelID == null) {
			liebaoChannelID = String.valueOf(Utils.getMetaDataInt(mContext, "LIEBAO_CHANNEL_ID"));
		}
		String liebaoSubChannelID = Utils.getMetaDataString(mContext, "LIEBAO_SUB_CHANNEL_ID");
		if (liebaoSubChannelID == null) {
			liebaoSubChannelID = String.valueOf(Utils.getMetaDataInt(mContext, "LIEBAO_SUB_CHANNEL_ID"));
		}
		resuleJson = LBSDK.login(Utils.getAppId(mContext), liebaoChannelID, liebaoSubChannelID, accountName, password);
		try {					
			loginResult = resuleJson.getString("result");					
			// The result field is text; "1" is success, any other number posts LOGIN_ERROR, and
			// non-numeric text throws into the catch below.
			switch(Integer.valueOf(loginResult)) {
			case 1:
				mAccountName = accountName;
				String userid = resuleJson.getString("userid");
				String sessionid = resuleJson.getString("sessionid");
				// The SDK user id is kept as the extend value, which showLoginSuccess passes to
				// the listener.
				UserInfo.setExtend(userid);
				requestThirdLogin(userid, sessionid, new ThirdLoginCallback() {
					@Override
					public void response(boolean result, String userinfo, String customparam) {
						if(result) {
							String yijieUserid = "";
							String yijieSessionid = "";
	    					try {
	    						JSONObject json = new JSONObject(userinfo);
	    						yijieUserid = json.getString("userid");
	    						yijieSessionid = json.getString("sessionid");
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    					}
	    					
	    					UserInfo.setUserId(Long.valueOf(yijieUserid));
	    					UserInfo.setSessionId(yijieSessionid);
	    					// The SDK reply gives no nick name, sex or age, so these are reset to
	    					// empty or 0.
	    					UserInfo.setNickName("");
	    					// Sets the bit with value 2 and keeps the others: 1 | 2 = 3, and 3
	    					// stays 3.
	    					UserInfo.setRegState(UserInfo.getRegState() | 2);
	    					UserInfo.setSex(0);
	    					UserInfo.setAge(0);
	    					UserInfo.setUserName(mAccountName);
	    					dismiss();
	    					sendMessage(LOGIN_SUCCESS, "");
	    				} else {
	    					sendMessage(LOGIN_ERROR, "");
	    				}
					}
				});	
				break;
			default:
				sendMessage(LOGIN_ERROR, "");
				break;
			}
		} catch (Exception e) {
			// Any exception from the SDK reply, such as a missing key or non-numeric result, is
			// only logged, and no message is posted.
			e.printStackTrace();
			LogHelper.log("liebaoLoginLogin Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Same two-step flow as liebaoLogin, using MISDK and three manifest values; result "1" is
	 * success.
	 */
	private void miguLogin(String accountName, String password) {
		JSONObject resuleJson;
		String loginResult;
		String miguChannelID = Utils.getMetaDataString(mContext, "MIGU_CHANNEL_ID");
		if (miguChannelID == null) {
			miguChannelID = String.valueOf(Utils.getMetaDataInt(mContext, "MIGU_CHANNEL_ID"));
		}
		String miguAppkey = Utils.getMetaDataString(mContext, "MIGU_APP_KEY");
		if (miguAppkey == null) {
			miguAppkey = String.valueOf(Utils.getMetaDataInt(mContext, "MIGU_APP_KEY"));
		}
		String miguSubChannelID = Utils.getMetaDataString(mContext, "MIGU_SUB_CHANNEL_ID");
		if (miguSubChannelID == null) {
			miguSubChannelID = String.valueOf(Utils.getMetaDataInt(mContext, "MIGU_SUB_CHANNEL_ID"));
		}
		resuleJson = MISDK.login(miguChannelID, miguAppkey, miguSubChannelID, accountName, password);
		try {					
			loginResult = resuleJson.getString("result");					
			switch(Integer.valueOf(loginResult)) {
			case 1:
				mAccountName = accountName;
				String userid = resuleJson.getString("userid");
				String sessionid = resuleJson.getString("sessionid");
				UserInfo.setExtend(userid);
				requestThirdLogin(userid, sessionid, new ThirdLoginCallback() {
					@Override
					public void response(boolean result, String userinfo, String customparam) {
						if(result) {
							String yijieUserid = "";
							String yijieSessionid = "";
	    					try {
	    						JSONObject json = new JSONObject(userinfo);
	    						yijieUserid = json.getString("userid");
	    						yijieSessionid = json.getString("sessionid");
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    					}
	    					
	    					UserInfo.setUserId(Long.valueOf(yijieUserid));
	    					UserInfo.setSessionId(yijieSessionid);
	    					UserInfo.setNickName("");
	    					UserInfo.setRegState(UserInfo.getRegState() | 2);
	    					UserInfo.setSex(0);
	    					UserInfo.setAge(0);
	    					UserInfo.setUserName(mAccountName);
	    					dismiss();
	    					sendMessage(LOGIN_SUCCESS, "");
	    				} else {
	    					sendMessage(LOGIN_ERROR, "");
	    				}
					}
				});	
				break;
			default:
				sendMessage(LOGIN_ERROR, "");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.log("miguLogin Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Signs the request itself. pwd is the MD5 of the URL-encoded password. sign is the MD5 of the
	 * URL-encoded concatenation of account, pwd, channel, sub-channel, timestamp and key.
	 */
	public void haoshijieLogin(String accountName, String password) throws UnsupportedEncodingException {
		JSONObject resuleJson;
		String loginResult;
		String haoshijieChannelID = Utils.getMetaDataString(mContext, "HAOSHIJIE_CHANNEL_ID");
		if (haoshijieChannelID == null) {
			haoshijieChannelID = String.valueOf(Utils.getMetaDataInt(mContext, "HAOSHIJIE_CHANNEL_ID"));
		}
		String haoshijieSubChannelID = Utils.getMetaDataString(mContext, "HAOSHIJIE_SUB_CHANNEL_ID");
		if (haoshijieSubChannelID == null) {
			haoshijieSubChannelID = String.valueOf(Utils.getMetaDataInt(mContext, "HAOSHIJIE_SUB_CHANNEL_ID"));
		}
		String haoshijieKey = Utils.getMetaDataString(mContext, "HAOSHIJIE_KEY");
		if (haoshijieKey == null) {
			haoshijieKey = String.valueOf(Utils.getMetaDataInt(mContext, "HAOSHIJIE_KEY"));
		}
		// Timestamp in whole seconds: 12345678 ms becomes 12345, sent as "12345" and included in
		// the signed text.
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		// URLEncoder turns "a b&c" into "a+b%26c" before hashing, so the digest depends on the
		// encoded form.
		String pwd = UserLoginDialog.MD5(URLEncoder.encode(password, "UTF-8"));
		// Plain concatenation with no separators: for account "u1", channel "10" and sub-channel
		// "2" the text reads "u1", then pwd, then "102", then the timestamp and key.
		String raw = accountName + pwd + haoshijieChannelID+haoshijieSubChannelID + ts + haoshijieKey;
		String sign = UserLoginDialog.MD5(URLEncoder.encode(raw, "UTF-8"));
		resuleJson = HSJSDK.login(haoshijieChannelID, haoshijieSubChannelID, ts,sign, haoshijieKey, accountName, pwd);
		LogHelper.log("haoshijieLogin: #resuleJson="+resuleJson);
		try {					
			// Unlike the other SDKs, success here is code "0", the third-party id comes from
			// data.rid, and "0" is sent as the session id.
			loginResult = resuleJson.getString("code");					
			switch(Integer.valueOf(loginResult)) {
			case 0:
				mAccountName = accountName;
				JSONObject accountparam = resuleJson.getJSONObject("data");
				String account = accountparam.getString("rid");
				String sessionid = "0";
				UserInfo.setExtend(account);
				
				requestThirdLogin(account, sessionid, new ThirdLoginCallback() {
					@Override
					public void response(boolean result, String userinfo, String customparam) {
						if(result) {
							String yijieUserid = "";
							String yijieSessionid = "";
	    					try {
	    						JSONObject json = new JSONObject(userinfo);
	    						yijieUserid = json.getString("userid");
	    						yijieSessionid = json.getString("sessionid");
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    					}
	    					
	    					UserInfo.setUserId(Long.valueOf(yijieUserid));
	    					UserInfo.setSessionId(yijieSessionid);
	    					UserInfo.setNickName("");
	    					UserInfo.setRegState(UserInfo.getRegState() | 2);
	    					UserInfo.setSex(0);
	    					UserInfo.setAge(0);
	    					// Uses the method parameter rather than mAccountName; both hold the
	    					// same name here.
	    					UserInfo.setUserName(accountName);
	    					UserLoginDialog.this.dismiss();
	    					sendMessage(LOGIN_SUCCESS, "");
	    				} else {
	    					sendMessage(LOGIN_ERROR, "");
	    				}
					}
				});		
				break;
			default:
				sendMessage(LOGIN_ERROR, "");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.log("haoshijieLogin Exception: " + e.getMessage());
		}
	}

	/**
	 * Runs the HTTP login on a new thread, because Android does not allow network I/O on the main
	 * thread; results return through sendMessage.
	 */
	public void FeixiangtianLogin(final String accountName, final String password) {
		new Thread(new Runnable(){
		       public void run() {
		    	   FXTLogin(accountName, password);
		       }
		}).start();
	}

	/**
	 * Posts a form-encoded login. On status 1 it posts FEIXIANGTIAN_LOGIN with the returned
	 * UserKey, so the second step, FXTLogin(String), runs on the handler's thread.
	 */
	public void FXTLogin(final String accountName, final String password) {
		try {
			String pathUrl = "https://user.partner-platform.example/user/UserLogOn";
			URL url = new URL(pathUrl);
			// 打开连接
			HttpURLConnection httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);

			// 设定请求的方法为"POST"，默认是GET
			httpConn.setRequestMethod("POST");
			// 写字符串到服务器
			StringBuilder sb = new StringBuilder();
			// Body example: account "ab c" and password "p&1" give
			// UserName=ab+c&PassWord=p%261&RegMac=...&RegGameId=1; String.valueOf turns a null
			// into "null" before encoding.
			String requestString = "";
			requestString += "UserName=";
			requestString += URLEncoder.encode(String.valueOf(accountName), "UTF-8");
			requestString += "&PassWord=";
			requestString +=  URLEncoder.encode(String.valueOf(password), "UTF-8");
			requestString +=  "&RegMac=";
			requestString +=  URLEncoder.encode(String.valueOf(DeviceInfo.getMacAddress()), "UTF-8");
			requestString += "&RegGameId=1";
			LogHelper.log("FeixiangtianLogin: UserName="+accountName);
			byte[] paramBytes = requestString.getBytes("UTF-8");
			// The length header counts UTF-8 bytes, not characters, matching the bytes written
			// below.
			httpConn.setRequestProperty("Content-length",
					"" + paramBytes.length);
			httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Charset", "UTF-8");
			OutputStream outStream = httpConn.getOutputStream();
			// 将要传递的数据写入数据输出流
			outStream.write(paramBytes);
			// 关闭数据输出流
			outStream.close();
			// 判断是否响应成功
			int rspCode = httpConn.getResponseCode();
			// Only HTTP 200 is parsed; any other code posts NETWORK_ERROR.
			if (HttpURLConnection.HTTP_OK == rspCode) {				
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"UTF-8"));
				String line = null;
				sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					// Lines are joined with newlines so the whole body parses as one JSON object.
					sb.append(line).append("\n");
				}
				reader.close();
				LogHelper.log("FeixiangtianLogin:" + sb.toString());
				JSONObject resultJson = new JSONObject(sb.toString());
				// status 1 is success; otherwise the server's msg text, if present, is passed on
				// and shown as the LOGIN_ERROR toast.
				if(resultJson.has("status")) {
					int result = resultJson.getInt("status");
					if (result == 1) {
						// Stored for FXTLogin(String), which sends it as the third-party user name
						// and then saves it as the user name.
						mAccountName = accountName;
						String userid = resultJson.getString("UserKey");
						UserInfo.setExtend(userid);
						sendMessage(FEIXIANGTIAN_LOGIN, userid);
					} else {
						String msg = "";
						if(resultJson.has("msg")) {
							msg = resultJson.getString("msg");
						}
						sendMessage(LOGIN_ERROR, msg);
					}
				} else {
					sendMessage(LOGIN_ERROR, "");
				}
 
			} else {
				sendMessage(NETWORK_ERROR, "");
			}
		} catch (Exception e) {
			// Any I/O or JSON exception, a malformed body included, is reported as NETWORK_ERROR.
			e.printStackTrace();
			sendMessage(NETWORK_ERROR, "");
		}
	}

	/**
	 * Second step of the HTTP login, run from mHandler: sends the UserKey and mAccountName to
	 * requestThirdLogin, which takes its thirdusername branch for this type.
	 */
	public void FXTLogin(final String userid) {
		requestThirdLogin(userid, mAccountName, new ThirdLoginCallback() {
			@Override
			public void response(boolean result, String userinfo, String customparam) {
				LogHelper.log("requestThirdLogin: #result="+result+" #userinfo="+userinfo);
				if(result) {
					String yijieUserid = "";
					String yijieSessionid = "";
					try {
						JSONObject json = new JSONObject(userinfo);
						yijieUserid = json.getString("userid");
						yijieSessionid = json.getString("sessionid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					UserInfo.setUserId(Long.valueOf(yijieUserid));
					UserInfo.setSessionId(yijieSessionid);
					UserInfo.setNickName("");
					UserInfo.setRegState(UserInfo.getRegState() | 2);
					UserInfo.setSex(0);
					UserInfo.setAge(0);
					UserInfo.setUserName(mAccountName);
					UserLoginDialog.this.dismiss();
					sendMessage(LOGIN_SUCCESS, "");
				} else {
					sendMessage(LOGIN_ERROR, "");
				}
			}
		});

	}
	
	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes of s, 32 characters for the 16-byte digest,
	 * or null if MD5 or UTF-8 is unavailable.
	 */
	public static String MD5(String s) {
		String result = null;
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads small bytes: 0x0A gives "0a" instead of "a", while -1 masked to 255 gives "ff",
            // keeping two characters per byte.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        result = hex.toString();
        return result;
    }
	
	/**
	 * Builds a THIRD_LOGIN_REQ body of two length-prefixed UTF-8 strings, the login type number
	 * and a JSON object. It calls back with the reply's JSON text when that JSON has a result
	 * field.
	 */
	private void requestThirdLogin(String thirdUserid, String thirdParam, final ThirdLoginCallback callback) {
		IPW writer = new IPW();
		// The login type goes as decimal text, written with the same length argument 2 used to
		// read the reply.
		writer.writeUTF8WithLength(String.valueOf(UserInfo.getLoginType()), 2);
		JSONObject userinfojs = new JSONObject();
		try {
			// SDK types send the external session and the current UserInfo user id and token;
			// other types send the name as thirdusername, plus the CP id and an empty user id and
			// token.
			if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_LIEBAO || UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_MIGU || UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_HAOSHIJIE) {
				userinfojs.put("thirduserid", thirdUserid);
				userinfojs.put("thirdsessionid", thirdParam);
				userinfojs.put("userid", UserInfo.getUserId());
				userinfojs.put("token", UserInfo.getSessionId());
				userinfojs.put("username", mAccountName);
			} else {
				userinfojs.put("thirduserid", thirdUserid);
				userinfojs.put("thirdusername", thirdParam);
				userinfojs.put("thirdcpid", Utils.getCPId(mContext));
				userinfojs.put("userid", "");
				userinfojs.put("token", "");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		writer.writeUTF8WithLength(userinfojs.toString(), 2);
		
		LogHelper.log("requestThirdLogin: #userinfojs="+userinfojs.toString());
		
		ComReq cq = new ComReq();
		cq.request(mContext, 1, writer, UserSysProtocol.THIRD_LOGIN_REQ, UserSysProtocol.THIRD_LOGIN_RESP, new IHttpListener() {
			@Override
			public void response(boolean result, IPR reader, String notes) {
				LogHelper.log("requestThirdLogin: #result="+result);
				if (result) {
					String responseStr = reader.readUTF8AsStringWithLength(2);
					LogHelper.log("requestThirdLogin: #responseStr="+responseStr);
					try {
						JSONObject json;
						json = new JSONObject(responseStr);
						// "0" means success and any other result calls back with false; a reply
						// without a result key, or one that is not JSON, gives neither a callback
						// nor a message.
						if(json.has("result")){
							if(json.getString("result").equals("0")) {
								if(callback != null) {
									callback.response(true, responseStr, "");
								}
							} else {
								if(callback != null) {
									callback.response(false, responseStr, "");
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					// Transport failures skip the callback and post a message directly.
					if (notes != null && notes.equals("networkerror")) {
						sendMessage(NETWORK_ERROR, "");
					} else {
						sendMessage(LOGIN_ERROR, "");
					}
				}
			}
		});
	}

	/**
	 * Sends the device UUID chunk as a QUICK_REG_REQ. The reply must carry both a QUICK_REG_RESP
	 * and a LOGIN_RESP chunk, each with result 0, for the registration to count as a login.
	 */
	private void sendRegisterMessage() {
		LogHelper.log("sendRegisterMessage");

		UUidChunkBuilder uuidChunkBuilder = new UUidChunkBuilder(mContext, UserSysProtocol.QUICK_REG_REQ);

		ComReq cq = new ComReq();
		cq.request(mContext, 5, uuidChunkBuilder, UserSysProtocol.QUICK_REG_REQ, UserSysProtocol.QUICK_REG_RESP, new IHttpListener() {
			@Override
			public void response(boolean result, IPR reader, String notes) {
				if (result) {
					ProtocolParser parser = new ProtocolParser();
					QuickLoginChunkParser quickLoginChunkParser = new QuickLoginChunkParser();
					parser.addChunkParser(UserSysProtocol.QUICK_REG_RESP, quickLoginChunkParser);
					LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
					parser.addChunkParser(UserSysProtocol.LOGIN_RESP, loginRespChunkParser);
					try {
						ProtocolData protocolData = parser.parse(reader.byteArray());
						if (protocolData == null) {
							if (notes != null && notes.equals("networkerror")) {
								// Every failure path resets the UUID set by initUUID in
								// quickUserRegister before reporting; "networkerror" picks
								// NETWORK_ERROR, anything else QUICK_REG_ERROR.
								UserInfo.resetUUID();
								sendMessage(NETWORK_ERROR, "");
							} else {
								UserInfo.resetUUID();
								sendMessage(QUICK_REG_ERROR, "");
							}
						} else {
							QuickLoginChunk quickLoginChunk = (QuickLoginChunk) protocolData.get(UserSysProtocol.QUICK_REG_RESP);
							if (quickLoginChunk != null && quickLoginChunk.result == 0) {
								// Credentials from the registration chunk are stored first so
								// showLoginSuccess can display them; the login chunk's user name
								// then overwrites the name.
								UserInfo.setUserName(quickLoginChunk.userName);
								UserInfo.setPassword(quickLoginChunk.password);

								LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(UserSysProtocol.LOGIN_RESP);
								if (loginRespChunk != null && loginRespChunk.result == 0) {
									UserInfo.setSessionId(loginRespChunk.sessionId);
									UserInfo.setUserId(loginRespChunk.userId);
									UserInfo.setNickName(loginRespChunk.nickName);
									UserInfo.setRegState(loginRespChunk.regState);
									UserInfo.setSex(loginRespChunk.sex);
									UserInfo.setAge(loginRespChunk.age);
									UserInfo.setUserName(loginRespChunk.userName);

									UserLoginDialog.this.dismiss();

									sendMessage(LOGIN_SUCCESS, "");
								} else {
									if (notes != null && notes.equals("networkerror")) {
										UserInfo.resetUUID();
										sendMessage(NETWORK_ERROR, "");
									} else {
										UserInfo.resetUUID();
										sendMessage(QUICK_REG_ERROR, "");
									}
								}
							} else {
								if (notes != null && notes.equals("networkerror")) {
									UserInfo.resetUUID();
									sendMessage(NETWORK_ERROR, "");
								} else {
									UserInfo.resetUUID();
									sendMessage(QUICK_REG_ERROR, "");
								}
							}
						}
					} catch (ProtocolException e) {
						e.printStackTrace();
						if (notes != null && notes.equals("networkerror")) {
							UserInfo.resetUUID();
							sendMessage(NETWORK_ERROR, "");
						} else {
							UserInfo.resetUUID();
							sendMessage(QUICK_REG_ERROR, "");
						}
					}
				} else {
					if (notes != null && notes.equals("networkerror")) {
						UserInfo.resetUUID();
						sendMessage(NETWORK_ERROR, "");
					} else {
						UserInfo.resetUUID();
						sendMessage(QUICK_REG_ERROR, "");
					}
				}
			}
		});
	}

	/**
	 * Registration path by login type. The two SDK types open their own register screens and clear
	 * the form when those return 1. HAOSHIJIE and the HTTP type switch to UsernameRegisterDialog.
	 * Every other type registers with a device UUID.
	 */
	private void quickUserRegister() {
		int result;
		if(UserInfo.LOGIN_TYPE_LIEBAO == UserInfo.getLoginType()) {
			result = LBSDK.register((Activity) mContext);
			if(result == 1) {
				mAccountInput.setText("");
				mPasswdInput.setText("");
				mAccountInput.requestFocus();
			} else {
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_register_error"), Toast.LENGTH_LONG).show();
			}
		} else if(UserInfo.LOGIN_TYPE_MIGU == UserInfo.getLoginType()) {
			result = MISDK.register((Activity) mContext);
			if(result == 1) {
				mAccountInput.setText("");
				mPasswdInput.setText("");
				mAccountInput.requestFocus();
			} else {
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_register_error"), Toast.LENGTH_LONG).show();
			}
		} else if(UserInfo.LOGIN_TYPE_HAOSHIJIE == UserInfo.getLoginType()) {
			// This flag is later read by showLoginSuccess together with
			// UserInfo.getRegisterFlag().
			isQuickRegister = true;
			dismiss();
	        UsernameRegisterDialog dialog = new UsernameRegisterDialog(
					mContext, mAccountInput.getText().toString());
			dialog.show();
		} else if(UserInfo.LOGIN_TYPE_FEIXIANGTIAN == UserInfo.getLoginType()) {
			dismiss();
	        UsernameRegisterDialog dialog = new UsernameRegisterDialog(
					mContext, mAccountInput.getText().toString());
			dialog.show();
		} else {
			// initUUID runs before the request chunk is built, and sendRegisterMessage resets it
			// on every failure.
			isQuickRegister = true;
			UserInfo.initUUID();
			sendRegisterMessage();
		}
	}

	/**
	 * Returns null when both fields pass, or the resource text for the first rule that fails:
	 * empty, account under 6 characters, password under 6. Example: "abc12" gives
	 * sf_invalid_username; "abcdef" with "12345" gives sf_invalid_passwd.
	 */
	public String checkLoginAccount(String account, String psw) {
		String text = null;
		if ((account == null) || (account != null && account.isEmpty())
				|| (psw == null) || (psw != null && psw.isEmpty())) {
			text = ResourceUtils.getString(mContext, "sf_account_input_empty");
		} else if (account.length() < 6) {
			text = ResourceUtils.getString(mContext, "sf_invalid_username");

		} else if (psw.length() < 6) {
			text = ResourceUtils.getString(mContext, "sf_invalid_passwd");
		}
		return text;
	}

	/**
	 * Consumes the first back press: tells the listener with code 5 and dismisses. Held-key
	 * repeats and other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			SFUserCenter.instance().getListener()
					.onCallBack(5, "");
			dismiss();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Runs on mHandler's thread after LOGIN_SUCCESS. It saves login info and history, sets the
	 * login flag and hides any progress dialog. Then it either shows the new credentials or
	 * reports code 2 with JSON holding user id, name, session id and extend value.
	 */
	private void showLoginSuccess() {
		AcessInfo.savaUserLoginInfo(mContext, false);
		HistoryAccountsInfo.setHistoryAccount(mContext,UserInfo.getUserName());

		Utils.setLoginFlag(true);
		Utils.hideProgressDialog();
		// Quick registration needs both its own flag and UserInfo.getRegisterFlag(), and both are
		// cleared after the dialog is shown; neither registration branch sends the code 2 callback
		// from here.
		if (isQuickRegister && UserInfo.getRegisterFlag()) {
			String userName = UserInfo.getUserName();
			String psw = UserInfo.getPassword();

			RegisterSuccessDialog dialog = new RegisterSuccessDialog(mContext,
					userName, psw);
			dialog.show();
			isQuickRegister = false;
			UserInfo.setRegisterFlag(false);
		} else if (isPhoneRegister) {
			String userName = UserInfo.getUserName();
			String psw = UserInfo.getPassword();

			RegisterSuccessDialog dialog = new RegisterSuccessDialog(mContext,
					userName, psw);
			dialog.show();
			isPhoneRegister = false;
		} else {
			// Keys come from SFUserCenter constants; on a JSONException the partly filled object
			// is still sent.
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put(SFUserCenter.USER_ID, UserInfo.getUserId());
				jsonData.put(SFUserCenter.USER_NAME, UserInfo.getUserName());
				jsonData.put(SFUserCenter.SESSION_ID, UserInfo.getSessionId());
				jsonData.put(SFUserCenter.EXTEND, UserInfo.getExtend());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SFUserCenter
					.instance()
					.getListener()
					.onCallBack(2, jsonData.toString());
		}
	}

	/**
	 * Created during construction with no Looper argument, so it handles messages on the thread
	 * that built the dialog; background threads and network callbacks report through sendMessage
	 * instead of touching views.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				showLoginSuccess();
				break;
			case LOGIN_ERROR:
				// obj is always a String from sendMessage; empty means use the sf_login_error
				// text, otherwise the server's message is shown.
				if (!String.valueOf(msg.obj).isEmpty()) {
					Toast.makeText(mContext, String.valueOf(msg.obj),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							mContext,
							ResourceUtils.getString(mContext,"sf_login_error"),
							Toast.LENGTH_LONG).show();
				}
				UserLoginDialog.this.dismiss();
				SFUserCenter.instance().getListener()
						.onCallBack(6, "");
				break;
			case NETWORK_ERROR:
				Utils.hideProgressDialog();
				Toast.makeText(mContext,
						ResourceUtils.getString(mContext,"sf_network_error"), Toast.LENGTH_LONG)
						.show();
				// Opens a fresh login form with an empty account field when this one was already
				// dismissed, as after phoneRegister hid it.
				if (!UserLoginDialog.this.isShowing()) {
					UserLoginDialog dialog = new UserLoginDialog(
							UserLoginDialog.this.getContext(),"");
					dialog.show();
				}
				break;
			case PHONE_REG_ERROR:
				Toast.makeText(mContext,
						ResourceUtils.getString(mContext,"sf_get_phone_code_error"),
						Toast.LENGTH_LONG).show();
				break;
			case CHECK_PHONE_REG_ERROR:
				Utils.hideProgressDialog();
				Toast.makeText(mContext,
						ResourceUtils.getString(mContext,"sf_phone_reg_error"), Toast.LENGTH_LONG)
						.show();
				// Always opens a new login form, because phoneRegister dismissed this one before
				// polling began.
				UserLoginDialog dialog = new UserLoginDialog(
						UserLoginDialog.this.getContext(),"");
				dialog.show();
				break;
			case QUICK_REG_ERROR:
				Toast.makeText(mContext,
						ResourceUtils.getString(mContext,"sf_register_error"), Toast.LENGTH_LONG)
						.show();
				break;
			case FEIXIANGTIAN_LOGIN:
				// Second step of the HTTP login, now on the handler's thread; obj carries the
				// UserKey.
				FXTLogin(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wraps a code and text into a new Message; callable from the worker thread and network
	 * callbacks, because Handler.sendMessage queues it for the handler's thread.
	 */
	private void sendMessage(int msgCode, String param) {
		Message msg = new Message();
		msg.what = msgCode;
		msg.obj = param;
		mHandler.sendMessage(msg);
	}

	/**
	 * Asks the server for a code and SMS channel with a single empty length-prefixed string as the
	 * body. It sends the code by SMS, dismisses the form and shows a progress dialog. It then
	 * schedules the first checkPhoneRegResult after CHECK_PHONE_REG_INTERVAL.
	 */
	public void phoneRegister() {

		IPW writer = new IPW();
		writer.writeUTF8WithLength("", 2);

		ComReq cq = new ComReq();
		cq.request(mContext, 5, writer, UserSysProtocol.PHONE_REG_REQ, UserSysProtocol.PHONE_REG_RESP, new IHttpListener() {
			@Override
			public void response(boolean result, IPR reader, String notes) {
				if (result) {
					LogHelper.log("phoneRegister: result=" + result);

					ProtocolParser parser = new ProtocolParser();
					PhoneChunkParser phoneRegChunkParser = new PhoneChunkParser(UserSysProtocol.PHONE_REG_RESP);
					parser.addChunkParser(UserSysProtocol.PHONE_REG_RESP, phoneRegChunkParser);
					try {
						ProtocolData protocolData = parser.parse(reader.byteArray());
						if (protocolData == null) {
							if (notes != null && notes.equals("networkerror")) {
								sendMessage(NETWORK_ERROR, "");
							} else {
								sendMessage(PHONE_REG_ERROR, "");
							}
						} else {
							PhoneChunk phoneRegChunk = (PhoneChunk) protocolData.get(UserSysProtocol.PHONE_REG_RESP);
							if(phoneRegChunk != null) {
								LogHelper.log("phoneRegister response: #result="+phoneRegChunk.result+" #smsChannel="+phoneRegChunk.smschannel+" #mCodes="+phoneRegChunk.codes);
								AndroidUtils.log("phoneRegister response: #result="+phoneRegChunk.result+" #smsChannel="+phoneRegChunk.smschannel+" #mCodes="+phoneRegChunk.codes);
								if(phoneRegChunk.result == 0) {
									// Stored in the field because the scheduled polls read mCodes,
									// not this chunk.
									mCodes = phoneRegChunk.codes;
									// If the SMS cannot be sent, the form stays open and an error
									// is posted.
									if(Utils.sendSMS(mContext, null, null, phoneRegChunk.smschannel, mCodes)) {
										UserLoginDialog.this.dismiss();
										Utils.showProgressDialog(mContext, "请稍等...");
										SFLooper.instance().invoke(new Runnable() {
											@Override
											public void run() {
												checkPhoneRegResult(mCodes);
											}
										}, CHECK_PHONE_REG_INTERVAL);
									} else {
										// "networkerror" picks NETWORK_ERROR; every other failure
										// in this method posts PHONE_REG_ERROR.
										if (notes != null && notes.equals("networkerror")) {
											sendMessage(NETWORK_ERROR, "");
										} else {
											sendMessage(PHONE_REG_ERROR, "");
										}
									}
								} else {
									if (notes != null && notes.equals("networkerror")) {
										sendMessage(NETWORK_ERROR, "");
									} else {
										sendMessage(PHONE_REG_ERROR, "");
									}
								}
							} else {
								if (notes != null && notes.equals("networkerror")) {
									sendMessage(NETWORK_ERROR, "");
								} else {
									sendMessage(PHONE_REG_ERROR, "");
								}
							}
						}
					} catch (ProtocolException e) {
						e.printStackTrace();
						if (notes != null && notes.equals("networkerror")) {
							sendMessage(NETWORK_ERROR, "");
						} else {
							sendMessage(PHONE_REG_ERROR, "");
						}
					}
				} else {
					if (notes != null && notes.equals("networkerror")) {
						sendMessage(NETWORK_ERROR, "");
					} else {
						sendMessage(PHONE_REG_ERROR, "");
					}
				}
			}
		});
	}

	/**
	 * Polls PHONE_REG_CHECK_REQ with the code. Result 1 logs in with the issued credentials, 0
	 * means pending and schedules another poll, and 3 accepts an included login chunk; anything
	 * else stops polling with an error. synchronized serializes calls on one instance.
	 */
	public synchronized void checkPhoneRegResult(String codes) {
		LogHelper.log("checkPhoneRegResult: codes="+codes);
		AndroidUtils.log("checkPhoneRegResult: codes="+codes);
		if(endCheckPhoneReg) {
			return;
		}
		// 轮询次数超过上限后放弃
		if(looperIndex > ACCESS_SERVER_TIMES_MAX) {
			// Worked limit: calls with index 0 through 20 each send a request, so the call that
			// finds 21 ends here; with zero network time that is at least 22 intervals after the
			// SMS.
			looperIndex = 0;
			SFLooper.instance().quit();
			sendMessage(CHECK_PHONE_REG_ERROR, "");
		
			return;
		}

		CheckPhoneBuilder checkBuilder = new CheckPhoneBuilder(UserSysProtocol.PHONE_REG_CHECK_REQ, codes);
		ComReq cq = new ComReq();
		cq.request(mContext, 5, checkBuilder, UserSysProtocol.PHONE_REG_CHECK_REQ, UserSysProtocol.PHONE_REG_CHECK_RESP, new IHttpListener() {
			@Override
			public void response(boolean result, IPR reader, String notes) {
				String errorMsg = "";
				if (result) {
					ProtocolParser parser = new ProtocolParser();
					CheckPhoneRegChunkParser checkPhoneRegChunkParser = new CheckPhoneRegChunkParser();
					parser.addChunkParser(UserSysProtocol.PHONE_REG_CHECK_RESP, checkPhoneRegChunkParser);
					LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
					parser.addChunkParser(UserSysProtocol.LOGIN_RESP, loginRespChunkParser);
					try {
						ProtocolData protocolData = parser.parse(reader.byteArray());
						if(protocolData != null) {							
							CheckPhoneRegChunk checkPhoneRegChunk = (CheckPhoneRegChunk) protocolData.get(UserSysProtocol.PHONE_REG_CHECK_RESP);
							if(checkPhoneRegChunk != null) {
								LogHelper.log("checkPhoneRegResult: #result="+checkPhoneRegChunk.result+" #phone="+checkPhoneRegChunk.phonenum+" #username="+checkPhoneRegChunk.username+" #msg="+checkPhoneRegChunk.msg);
								AndroidUtils.log("checkPhoneRegResult: #result="+checkPhoneRegChunk.result+" #phone="+checkPhoneRegChunk.phonenum+" #username="+checkPhoneRegChunk.username+" #msg="+checkPhoneRegChunk.msg);
								errorMsg = checkPhoneRegChunk.msg;
								if(checkPhoneRegChunk.result == 1) {
									// Stops further polls on this instance and the looper before
									// logging in; userLogin then posts LOGIN_SUCCESS, and
									// isPhoneRegister makes showLoginSuccess show the credentials.
									endCheckPhoneReg = true;
									SFLooper.instance().quit();
									isPhoneRegister = true;
									UserInfo.setUserName(checkPhoneRegChunk.username);
									UserInfo.setPassword(checkPhoneRegChunk.password);
									
									userLogin(checkPhoneRegChunk.username, checkPhoneRegChunk.password);
									return;
								} else if(checkPhoneRegChunk.result == 0) {
									// Each pending reply raises the shared counter checked at the
									// top of this method.
									looperIndex = looperIndex + 1;
									LogHelper.log("checkPhoneRegResult: looperIndex="+looperIndex);
									SFLooper.instance().invoke(new Runnable() {
										@Override
										public void run() {
											checkPhoneRegResult(mCodes);
										}
									}, CHECK_PHONE_REG_INTERVAL);
									return;
								} else if(checkPhoneRegChunk.result == 3) {
									// Result 3 carries a finished login, so the session fields are
									// taken directly; without a LOGIN_RESP chunk of result 0 it
									// falls through to the error path below.
									LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(UserSysProtocol.LOGIN_RESP);
									if(loginRespChunk != null && loginRespChunk.result == 0) {
										UserInfo.setSessionId(loginRespChunk.sessionId);
										UserInfo.setUserId(loginRespChunk.userId);
										UserInfo.setNickName(loginRespChunk.nickName);
										UserInfo.setRegState(loginRespChunk.regState);
										UserInfo.setSex(loginRespChunk.sex);
										UserInfo.setAge(loginRespChunk.age);
										UserInfo.setUserName(loginRespChunk.userName);
										
										sendMessage(LOGIN_SUCCESS, "");
										return;
									}
								}
							}
						}
					} catch (ProtocolException e) {
						LogHelper.log(e);
						e.printStackTrace();
					}
				}

				// Reached for a failed request, missing chunks, parse errors and unknown results.
				// It resets the counter, quits the looper, marks this instance done, and posts the
				// server message text if one was read.
				if (notes != null && notes.equals("networkerror")) {
					looperIndex = 0;
					SFLooper.instance().quit();
					endCheckPhoneReg = true;
					sendMessage(NETWORK_ERROR, "");
				} else {
					looperIndex = 0;
					SFLooper.instance().quit();
					endCheckPhoneReg = true;
					sendMessage(CHECK_PHONE_REG_ERROR, errorMsg);
				}
			}
		});
	}
}
