/*
 * Shows the username registration form, checks the typed account and password, and registers
 * through one of three paths picked by UserInfo.getLoginType(). The default path sends a binary
 * request through ComReq and parses the register and login chunks of the reply. The
 * LOGIN_TYPE_FEIXIANGTIAN path posts a form over HttpURLConnection on a worker thread. The
 * LOGIN_TYPE_HAOSHIJIE path calls HSJSDK.register with MD5-signed fields and then hands off to
 * UserLoginDialog. Results are posted as Message codes to mHandler, which shows toasts, opens the
 * follow-up login dialog or reports success to the SFUserCenter listener.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.haoshijie.sdk.HSJSDK;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunk;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunkParser;
import com.belsanex.ganga.usercenter.chunk.RegisterChunk;
import com.belsanex.ganga.usercenter.chunk.RegisterChunkBuilder;
import com.belsanex.ganga.usercenter.chunk.RegisterChunkParser;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.DeviceInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.info.RegisterInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.protocol.ProtocolData;
import com.belsanex.ganga.usercenter.protocol.ProtocolParser;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;
import com.belsanex.ganga.usercenter.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UsernameRegisterDialog extends Dialog {
    private TextView mInvalidUsername, mInvalidPassword;
    private ImageView mClearAccount;
    private ImageView mClearPasswd;
    private CheckBox mCbDisplayPassword;
    private EditText mAccountInput, mPasswordEditText;
    PacketWriter packetWriter = new PacketWriter();
    
    /**
     * Context given to the constructor; used for toasts, resource strings and the meta-data
     * lookups, while view lookups use getContext().
     */
    private Context mContext;
    /**
     * Account prefilled in the input; it is also handed back to UserLoginDialog and
     * EmailRegisterDialog when the user leaves this form.
     */
    private String defaultAccount = "";
    
    /**
     * Message codes that sendMessagae posts and mHandler switches on; REGISTER_SUCCESS has no case
     * in handleMessage, so it would fall to default and do nothing.
     */
    protected static final int USER_NAME_LOGIN_SUCCESS = 1;
    protected static final int USER_NAME_LOGIN_ERROR = 2;
    protected static final int REGISTER_SUCCESS = 3;
    protected static final int REGISTER_ERROR = 4;
    protected static final int NETWORK_ERROR = 5;
    protected static final int FEIXIANGTIAN_LOGIN = 6;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the dialog; the worker thread and the network callback reach the UI only through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case USER_NAME_LOGIN_SUCCESS:
                showLoginSuccess();
                break;
            case USER_NAME_LOGIN_ERROR:
                dismiss();
                Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_login_error"), Toast.LENGTH_LONG).show();
                SFUserCenter.instance().getListener().onCallBack(6, "");
                break;
            case REGISTER_ERROR:
                // msg.obj is always a String from sendMessagae, so an empty server message falls
                // back to the generic register error text.
                if (!(String.valueOf(msg.obj).isEmpty())) {
                    Toast.makeText(mContext, String.valueOf(msg.obj),Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_register_error"), Toast.LENGTH_LONG).show();
                }
                break;
            case NETWORK_ERROR:
                Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"), Toast.LENGTH_LONG).show();
                break;
            // Reads both inputs before dismissing, so the new UserLoginDialog gets the same
            // account and password that were just registered.
            case FEIXIANGTIAN_LOGIN:
                UserLoginDialog fxt = new UserLoginDialog(mContext, "login");
                fxt.FeixiangtianLogin(mAccountInput.getText().toString(), mPasswordEditText.getText().toString());
                UsernameRegisterDialog.this.dismiss();
                break;
            default:
                break;
            }
        }
    };

    /**
     * customParams is cast to String, so callers must pass a String or a ClassCastException is
     * thrown; the dialog cannot be cancelled by touch or back, and onKeyDown handles back instead.
     */
    public UsernameRegisterDialog(Context context, Object customParams) {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mContext = context;
        defaultAccount = (String)customParams;
        // Window features must be requested before content is set, which is why this runs here and
        // not after setContentView in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    
    /**
     * Looks up a view id by its resource name at runtime instead of a compiled R constant.
     */
    protected int getResourceId(String name) {    	
    	return ResourceUtils.getResourceId(getContext(), name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "belsanex_username_register"), null);
        // Going back closes this form and reopens the login dialog, keeping defaultAccount
        // prefilled.
        view.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View view) {
                UsernameRegisterDialog.this.dismiss();
                UserLoginDialog dialog = new UserLoginDialog(getContext(), defaultAccount);
                dialog.show();
            }
        });

        view.findViewById(getResourceId("btn_reigster_immediately")).setOnClickListener(
                new NoDoubleClickListener() {
                    public void onNoDoubleClick(View view) {
                        LogHelper.log("UsernameRegisterDialog onNoDoubleClick: btn_reigster_immediately");
                        AndroidUtils.log("UsernameRegisterDialog onNoDoubleClick: btn_reigster_immediately");
                        String account = mAccountInput.getText().toString();
                        String passwd = mPasswordEditText.getText().toString();
                        // Validation runs before any network work; any non-null result is a
                        // message shown in the username error label, and no request is sent.
                        String strInvalid = checkAccountAndPasswd(account, passwd);
                        if( strInvalid != null ){
                        	mInvalidUsername.setVisibility(View.VISIBLE);
                        	mInvalidUsername.setText(strInvalid);
                        } else {
                        	// The login type chooses the path: LOGIN_TYPE_HAOSHIJIE calls
                        	// HaoshijieRegister on this click thread, LOGIN_TYPE_FEIXIANGTIAN runs
                        	// a blocking HTTP post on a new thread, and every other type uses
                        	// startRegister.
                        	if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_HAOSHIJIE) {
                        		HaoshijieRegister();
                        	} else if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_FEIXIANGTIAN) {
                        		new Thread(new Runnable() {
                        			public void run() {
                        				FeixiangtianRegister();
                        			}
                        		}).start();                        		
                        	} else {
                        		startRegister();
                        	}
                        }
                    }
                });

        mInvalidUsername = (TextView) view.findViewById(getResourceId("invalid_username"));

        mClearAccount = (ImageView) view.findViewById(getResourceId("clear_account"));
        mClearAccount.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View view) {
                mAccountInput.setText("");
            }
        });
        mAccountInput = (EditText) view.findViewById(getResourceId("account_input"));
        // The empty-string check skips setText, so the TextWatcher added below is not yet attached
        // either way.
        if (!defaultAccount.equals("")) {
            mAccountInput.setText(defaultAccount);
        }
        // The two beforeTextChanged hooks hide the other field's clear icon, so only the field
        // being edited shows its clear button.
        mAccountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence input, int start, int befor, int count) {
                if (input.length() > 0) {
                    mClearAccount.setVisibility(View.VISIBLE);
                } else {
                    mClearAccount.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence input, int start, int count, int after) {
                mClearPasswd.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable input) {
                // Only 1 to 5 characters show the short-name hint; an empty field hides it, and
                // empty input is reported at submit by checkAccountAndPasswd.
                String username = input.toString();
                String text = ResourceUtils.getString(mContext, "sf_invalid_username");
                if (!TextUtils.isEmpty(username) && username.length() < 6) {
                    mInvalidUsername.setText(text);
                    mInvalidUsername.setVisibility(View.VISIBLE);
                } else {
                    mInvalidUsername.setVisibility(View.INVISIBLE);
                }
            }
        });

        mInvalidPassword = (TextView) view.findViewById(getResourceId("invalid_passwd"));
        mClearPasswd = (ImageView) view.findViewById(getResourceId("clear_password"));
        mClearPasswd.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View view) {
                mPasswordEditText.setText("");
            }
        });
        mPasswordEditText = (EditText) view.findViewById(getResourceId("password_input"));
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mClearPasswd.setVisibility(View.VISIBLE);
                } else {
                    mClearPasswd.setVisibility(View.INVISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mClearAccount.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                // The password hint depends only on Utils.checkPassWordValid, while the submit
                // check in checkAccountAndPasswd also requires at least 6 characters.
                if (!Utils.checkPassWordValid(password)) {
                    mInvalidPassword.setText(ResourceUtils.getString(mContext, "sf_invalid_passwd"));
                    mInvalidPassword.setVisibility(View.VISIBLE);
                } else {
                    mInvalidPassword.setVisibility(View.INVISIBLE);
                }
            }
        });

        TextView  emailRegister = (TextView) view.findViewById(getResourceId("email_register"));
        String registerText = ResourceUtils.getString(getContext(), "sf_username_register");
        SpannableStringBuilder emailRegSpan = new SpannableStringBuilder(registerText);
        
        // Tapping the clickable tail closes this dialog and opens EmailRegisterDialog with the
        // same default account.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UsernameRegisterDialog.this.dismiss();
                EmailRegisterDialog dialog = new EmailRegisterDialog(getContext(), defaultAccount);
                dialog.show();
            }
            
            @Override  
            public void updateDrawState(TextPaint ds) {  
                super.updateDrawState(ds);  
            } 
        };
        
        String emailRegStrClickable = ResourceUtils.getString(getContext(), "sf_email_register_clickable");
        SpannableString clickablePart = new SpannableString(emailRegStrClickable);
        // The span covers the whole clickable string, and it is appended after the plain prompt
        // text, so only the tail reacts to taps.
        clickablePart.setSpan(clickableSpan, 0, emailRegStrClickable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emailRegSpan.append(clickablePart);
        emailRegister.setText(emailRegSpan);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
        emailRegister.setMovementMethod(LinkMovementMethod.getInstance());
        // INVISIBLE keeps the line's layout space while hiding email registration for these two
        // login types.
        if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_HAOSHIJIE||UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_FEIXIANGTIAN ) {
        	emailRegister.setVisibility(View.INVISIBLE);
        }
        
        mCbDisplayPassword = (CheckBox) view.findViewById(getResourceId("cb_display_passwd"));
        mCbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
            }
        });

        setContentView(view);
    }

    /**
     * Default registration path: builds a RegisterInfo of USER_NAME_REG_TYPE and sends it with
     * ComReq, expecting REG_RESP back.
     */
    private void startRegister(){
        RegisterInfo register = new RegisterInfo();
        register.userName = mAccountInput.getText().toString();
        register.password = mPasswordEditText.getText().toString();
        register.regType = RegisterInfo.USER_NAME_REG_TYPE;

        RegisterChunkBuilder regChunkBuilder = new RegisterChunkBuilder(UserSysProtocol.REG_REQ, register);
        
        ComReq cq = new ComReq();
        cq.request(mContext, 5, regChunkBuilder, UserSysProtocol.REG_REQ, UserSysProtocol.REG_RESP, new IHttpListener() {
            @Override
            public void response(boolean success, IPR rsp, String error) {
                if(success) { 
                    ProtocolParser parser = new ProtocolParser();

                    // The reply can carry a register chunk and a login chunk, so a parser is
                    // registered for each; success needs both to report result 0.
                    RegisterChunkParser registerChunkParser = new RegisterChunkParser();
                    parser.addChunkParser(UserSysProtocol.REG_RESP, registerChunkParser);

                    LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                    parser.addChunkParser(UserSysProtocol.LOGIN_RESP, loginRespChunkParser);

                    ProtocolData protocolData;
                    try {
                        protocolData = parser.parse(rsp.byteArray());
                        
                        RegisterChunk registerChunk = (RegisterChunk) protocolData.get(UserSysProtocol.REG_RESP);
                        if(registerChunk != null){
                            // Result 0 with a valid login chunk stores the session into UserInfo
                            // before posting success, since showLoginSuccess reads UserInfo;
                            // result 0 without a usable login chunk falls through to the generic
                            // register error.
                            if(registerChunk.result == 0) {
                                // Register success
                                LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(UserSysProtocol.LOGIN_RESP);
                                if(loginRespChunk != null && loginRespChunk.result == 0){
                                    UserInfo.setSessionId(loginRespChunk.sessionId);
                                    UserInfo.setUserId(loginRespChunk.userId);
                                    UserInfo.setNickName(loginRespChunk.nickName);
                                    UserInfo.setRegState(loginRespChunk.regState);
                                    UserInfo.setSex(loginRespChunk.sex);
                                    UserInfo.setAge(loginRespChunk.age);
                                    UserInfo.setUserName(loginRespChunk.userName);

                                    UsernameRegisterDialog.this.dismiss();
                                    sendMessagae(USER_NAME_LOGIN_SUCCESS, "");
                                    return;
                                }
                            } else if(registerChunk.result == 2) {
                                String text = ResourceUtils.getString(mContext, "sf_register_account_error");
                                mInvalidUsername.setText(text);
                                mInvalidUsername.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    }
                }
                // Only the exact error string "networkerror" maps to the network toast; failed
                // parsing, a null chunk or any other error gives the generic register error.
                if(error != null && error.equals("networkerror")) {
                	sendMessagae(NETWORK_ERROR, "");
                } else {
                	sendMessagae(REGISTER_ERROR, "");
                }
            };
        });
    }
    
    /**
     * Runs on the worker thread started by the register button, so every outcome is reported
     * through sendMessagae rather than touching views.
     */
    public void FeixiangtianRegister() {
        // 获取用户名和密码
        String account = mAccountInput.getText().toString();
        String passwd = mPasswordEditText.getText().toString();
        LogHelper.log("FeixiangtianRegister: #account=" + account);

        try {
        	String pathUrl = "https://user.register.example/user/RegUsers";
            URL url = new URL(pathUrl);
            // 将url以open方法返回的urlConnection连接强转为HttpURLConnection连接(标识一个url所引用的远程对象连接)
            // 此时cnnection只是为一个连接对象,待连接中
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // 设置连接输出流为true,默认false (post 请求是以流的方式隐式的传递参数)
            connection.setDoOutput(true);
            // 设置连接输入流为true
            connection.setDoInput(true);
            // 设置请求方式为post
            connection.setUseCaches(false); // 不缓存
            connection.setRequestMethod("POST");

            // Each value is URL-encoded as UTF-8; String.valueOf turns a null MAC address into the
            // text "null" instead of throwing.
            String requestString = "UserName=" + URLEncoder.encode(String.valueOf(account), "UTF-8") + "&PassWord=" + URLEncoder.encode(String.valueOf(passwd), "UTF-8")
                    + "&RegMac=" + URLEncoder.encode(String.valueOf(DeviceInfo.getMacAddress()), "UTF-8") + "&RegGameId=1";
            // 日志中不输出密码
            LogHelper.log("FeixiangtianRegister: #requestString=" + requestString.replace("&PassWord=" + URLEncoder.encode(String.valueOf(passwd), "UTF-8"), "&PassWord=***"));
            
            byte[] requestStringBytes = requestString.getBytes("UTF-8");
            // Content-length is the byte count of the UTF-8 body, which after URL encoding equals
            // its character count.
            connection.setRequestProperty("Content-length", "" + requestStringBytes.length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
            connection.setRequestProperty("Charset", "UTF-8");

            // 获取URLConnection对象对应的输出流
            OutputStream outputStream = connection.getOutputStream();
            // 发送请求参数
            outputStream.write(requestStringBytes);
            outputStream.close();
            
            // 根据ResponseCode判断连接是否成功
            int responseCode = connection.getResponseCode();
            // Any status other than 200 is treated as a network failure without reading the body.
            if (200 == responseCode) {
                StringBuffer responseData = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")); 
                String line = "";
                
                while ((line = reader.readLine()) != null) {
                	responseData.append(line).append("\n");
                }
                reader.close();
                LogHelper.log("FeixiangtianRegister:" + responseData.toString());
                
	            JSONObject resultJson = new JSONObject(responseData.toString());
	            if (resultJson.has("status")) {
	                int result = resultJson.getInt("status");
	            	// Only status 1 counts as success; it triggers an immediate login with the
	            	// same credentials through the FEIXIANGTIAN_LOGIN case.
	            	if(result==1){
	                    // 请求的登陆服务器成功时
	                    sendMessagae(FEIXIANGTIAN_LOGIN, "");
	                    return;
	                 }
	            	// A non-success status passes the server's msg on to the toast; when msg is
	            	// absent the empty string makes the handler use the default register error
	            	// text.
	            	String msg = "";
	            	if (resultJson.has("msg")) {
	            		msg = resultJson.getString("msg");
	            	}
	                sendMessagae(REGISTER_ERROR, msg);
	            } else {
	                sendMessagae(REGISTER_ERROR, "");
	            }
            } else {
                // 连接错误,提示用户
                sendMessagae(NETWORK_ERROR, "");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.log(e);
            sendMessagae(NETWORK_ERROR, "");
        }
    }
    
    /**
     * Called directly on the click thread; on success it opens UserLoginDialog to log in with the
     * raw password, on failure it shows a toast here.
     */
    public void HaoshijieRegister() {
        String haoshijieCodeID = Utils.getMetaDataString(mContext, "HAOSHIJIE_CHANNEL_ID");
        String key = Utils.getMetaDataString(mContext, "HAOSHIJIE_KEY");
        // Set Timestamp
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        
        String username = mAccountInput.getText().toString();
        String password = mPasswordEditText.getText().toString();
        
        try {
            // The password is URL-encoded before hashing, so pwd is the MD5 of the encoded form.
            password = URLEncoder.encode(password, "UTF-8");  
            
            String pwd = MD5(password);
            String str = username + pwd + ts + key;
            String encodeString = URLEncoder.encode(str, "UTF-8");
            // The sign is MD5 of the URL-encoded concatenation username + pwd + ts + key, so the
            // server must join the same fields in the same order.
            String sign = MD5(encodeString); 
            try {
                // Uses the context held by UserLoginDialog, cast to Activity, not this dialog's
                // own context.
                JSONObject json = HSJSDK.register((Activity) UserLoginDialog.getmContext(), username, pwd, ts, sign, key, haoshijieCodeID);
                int code = Integer.valueOf(json.getString("code")).intValue();
                if (code == 0) {
                    // The raw password is read again because the local variable now holds the
                    // URL-encoded value.
                    password = mPasswordEditText.getText().toString();
                    UserLoginDialog hsj = new UserLoginDialog(UserLoginDialog.getmContext(), "login");
                    hsj.haoshijieLogin(username, password);
                    this.dismiss();
                }else
                {
                	Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_register_error"), Toast.LENGTH_LONG).show();
                } 
            } catch (JSONException e) {
              e.printStackTrace();              
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if the algorithm
     * or encoding is unavailable.
     */
    public static String MD5(String s)  
    {  
        try {  
            byte[] btInput = s.getBytes("UTF-8");  
            // 获得MD5摘要算法的 MessageDigest 对象  
            MessageDigest mdInst = MessageDigest.getInstance("MD5");  
            // 使用指定的字节更新摘要  
            mdInst.update(btInput);  
            // 获得摘要  
            byte[] md = mdInst.digest();  
            // 把摘要转换成十六进制的字符串形式  
            int j = md.length;  
            StringBuilder hexInt = new StringBuilder(j * 2);
            
            for (byte b : md) {
                // b & 0xFF turns a signed byte into 0..255, e.g. -1 becomes 255 and gives "ff";
                // values under 16 get a leading zero, so 0x0A gives "0a", not "a".
                if ((b & 0xFF) < 16) {  
                    hexInt.append("0");  
                }  
                hexInt.append(Integer.toHexString(b & 0xFF));  
            }
                                   
            return hexInt.toString();  
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();    
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;  
    }
    
    /**
     * The first back press closes this form and reopens the login dialog; repeated key events go
     * to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            
            this.dismiss();
            UserLoginDialog dialog = new UserLoginDialog(getContext(), defaultAccount);
            dialog.show();
            
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Runs on the handler thread after startRegister has filled UserInfo; it saves the login,
     * records the account in history, sets the login flag and reports code 2 with id, name and
     * session as JSON.
     */
    private void showLoginSuccess() {
        AcessInfo.savaUserLoginInfo(mContext,false);
        HistoryAccountsInfo.setHistoryAccount(mContext, UserInfo.getUserName());
        Utils.setLoginFlag(true);
        
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(SFUserCenter.USER_ID, UserInfo.getUserId());
            jsonData.put(SFUserCenter.USER_NAME, UserInfo.getUserName());
            jsonData.put(SFUserCenter.SESSION_ID, UserInfo.getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SFUserCenter.instance().getListener().onCallBack(2, jsonData.toString());
    }
    
    /**
     * obj is always a non-null String, which the REGISTER_ERROR case relies on when it checks for
     * emptiness.
     */
    private void sendMessagae(int type, String obj) {
        Message message = new Message();
        message.what = type;
        message.obj =obj;
        mHandler.sendMessage(message);
    }

    /**
     * Returns null when the input is acceptable, otherwise the resource message for the first rule
     * broken, checked in the order empty, account length, password length, then content.
     */
    public String checkAccountAndPasswd(String account, String passwd)
    {
    	if( account == null || (account != null && account.isEmpty())
    				|| passwd == null || (passwd != null && passwd.isEmpty()) )
    		return ResourceUtils.getString(mContext, "sf_account_input_empty");
    	// Together with the empty check this guarantees at least 6 characters, so substring(0, 2)
    	// below cannot go out of range.
    	if( account.length() < 6 )
    		return ResourceUtils.getString(mContext, "sf_invalid_username");
		if( passwd.length() < 6 )
			return ResourceUtils.getString(mContext, "sf_invalid_passwd");
		
		// 注册的用户名不能以YJ开头且后面跟着大于等于1000000的纯数字
		if("YJ".equalsIgnoreCase(account.substring(0, 2))){
			// The remainder has at least 4 characters, so BigInteger never gets an empty string;
			// e.g. "YJ1000000" gives 1000000 and is rejected, "YJ999999" passes.
			String str=account.substring(2, account.length());
			if(str.matches("^[0-9]*$")){
				// An all-digit tail below 1000000 returns null without the alphanumeric check, so
				// "YJ" names with a short numeric tail are accepted as they are.
				if(new BigInteger(str).compareTo(BigInteger.valueOf(1000000))>=0){
					return ResourceUtils.getString(mContext, "sf_register_username_error");
				}
			}
		}else{
			//若使用其他字符开头则判断
			Pattern pattern =Pattern.compile("^(\\d+)(.*)");
			// The pattern matches any account that starts with a digit, e.g. "123abc"; it is used
			// only for login types other than the two named below.
			Matcher matcher = pattern.matcher(account);
			//好世界登陆、飞翔天登陆
			if(UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_HAOSHIJIE || UserInfo.getLoginType() == UserInfo.LOGIN_TYPE_FEIXIANGTIAN) {
				// These two login types only require letters and digits, so "123abc" passes here.
				if( !account.matches("^[A-Za-z0-9]+") )
					return ResourceUtils.getString(mContext, "sf_account_input_error");
			}else {
				// The digit-start rule runs first, so "1a_b" reports the digit-start error rather
				// than the character error.
				if( matcher.matches() )
					return ResourceUtils.getString(mContext, "sf_account_num_start_error");
				if( !account.matches("^[A-Za-z0-9]+") )
					return ResourceUtils.getString(mContext, "sf_account_input_error");
			}
		}
    	return null;
    }
}
