/*
 * Runs email sign-up: the user enters an email and password, checkEmail gates the request locally,
 * and startRegister sends a register chunk through ComReq. The reply can carry both a register
 * result and a login result, so a successful registration also logs the user in and fills UserInfo
 * with the returned session and profile. Outcomes are routed through mHandler, which shows toasts
 * or calls showLoginSuccess to save the login and notify the SFUserCenter listener. The back
 * button and the back key both close this dialog and reopen UserLoginDialog with the same custom
 * params.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunk;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunkParser;
import com.belsanex.ganga.usercenter.chunk.RegisterChunk;
import com.belsanex.ganga.usercenter.chunk.RegisterChunkBuilder;
import com.belsanex.ganga.usercenter.chunk.RegisterChunkParser;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.info.RegisterInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.protocol.ProtocolData;
import com.belsanex.ganga.usercenter.protocol.ProtocolParser;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;
import com.belsanex.ganga.usercenter.utils.Utils;

import org.apache.http.ProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterDialog extends Dialog
{
    /**
     * Message codes passed to sendMessage and switched on in mHandler.handleMessage.
     */
    protected static final int EMAIL_LOGIN_SUCCESS = 1;
    protected static final int EMAIL_LOGIN_ERROR = 2;
    protected static final int EMAIL_REGISTER_SUCCESS = 3;
    protected static final int EMAIL_REGISTER_ERROR = 4;
    protected static final int NETWORK_ERROR = 5;
    private EditText mEmailInput;
    private EditText mPasswordEditText;
    private ImageView mClearEmail;
    private ImageView mClearPasswd;
    private TextView mInvalidUsername;
    private TextView mInvalidPassword;
    private CheckBox mCbDisplayPassword;
    /**
     * The context given to the constructor, used for resource strings, toasts, the network request
     * and the saved login info.
     */
    private Context mContext;
    /**
     * Cast from the constructor's Object argument and passed unchanged to every UserLoginDialog
     * this dialog opens.
     */
    private String mCustomParams;

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built the dialog. Results from the network callback reach it through
     * sendMessage, so their toasts and listener calls run on that thread.
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case EMAIL_LOGIN_SUCCESS:
                showLoginSuccess();
                break;
            // A failed login after registration closes the dialog, shows a toast and passes code 6
            // with an empty string to the SFUserCenter listener. Register and network errors only
            // show a toast and leave the dialog open for another try.
            case EMAIL_LOGIN_ERROR:
                dismiss();
                Toast.makeText(mContext,
                        ResourceUtils.getString(mContext, "sf_login_error"),
                        Toast.LENGTH_LONG).show();
                SFUserCenter.instance().getListener()
                        .onCallBack(6, "");
                break;
            case EMAIL_REGISTER_ERROR:
                Toast.makeText(mContext,
                        ResourceUtils.getString(mContext, "sf_register_error"),
                        Toast.LENGTH_LONG).show();
                break;
            case NETWORK_ERROR:
                Toast.makeText(mContext,
                        ResourceUtils.getString(mContext, "sf_network_error"),
                        Toast.LENGTH_LONG).show();
                break;

            default:
                break;
            }

        }

    };

    /**
     * Outside touches and cancel are both disabled, so only this class's dismiss() calls close the
     * dialog. The no-title feature is requested before onCreate installs the content view, as
     * Android requires.
     */
    public EmailRegisterDialog(Context context, Object customParams)
    {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));

        setCanceledOnTouchOutside(false);

        setCancelable(false);

        mContext = context;
        mCustomParams = (String) customParams;

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Looks up a view id by resource name in the dialog's own context.
     */
    protected int getResourceId(String name)
    {
        return ResourceUtils.getResourceId(getContext(), name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int layId = ResourceUtils.getLayoutId(getContext(),
                "belsanex_email_register");

        View emailRegView = View.inflate(getContext(), layId, null);
        // Back closes this dialog first and then shows a new login dialog, so the two are never on
        // screen together.
        emailRegView.findViewById(getResourceId("btn_back")).setOnClickListener(
                new NoDoubleClickListener()
                {

                    @Override
                    public void onNoDoubleClick(View v)
                    {
                        dismiss();
                        UserLoginDialog dialog = new UserLoginDialog(
                                getContext(), mCustomParams);
                        dialog.show();

                    }
                });

        emailRegView.findViewById(getResourceId("btn_reigster_immediately"))
                .setOnClickListener(new NoDoubleClickListener()
                {

                    @Override
                    public void onNoDoubleClick(View v)
                    {
                        AndroidUtils.log("EmailRegisterDialog onNoDoubleClick: btn_reigster_immediately");

                        // checkEmail returns null only when every check passes. Any message it
                        // returns goes into the username error label, whichever field the message
                        // is about.
                        String s = checkEmail(mEmailInput.getText().toString(),
                                mPasswordEditText.getText().toString());
                        if (s != null)
                        {
                            mInvalidUsername.setText(s);
                            mInvalidUsername.setVisibility(View.VISIBLE);
                        }
                        else
                        {

                            startRegister();
                        }

                    }
                });

        mInvalidUsername = (TextView) emailRegView
                .findViewById(getResourceId("invalid_username"));

        mClearEmail = (ImageView) emailRegView
                .findViewById(getResourceId("clear_email"));
        mClearEmail.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                mEmailInput.setText("");
            }
        });

        mEmailInput = (EditText) emailRegView
                .findViewById(getResourceId("email_input"));
        mEmailInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                if (s.length() > 0)
                {
                    mClearEmail.setVisibility(View.VISIBLE);
                }
                else
                {
                    mClearEmail.setVisibility(View.INVISIBLE);
                }
            }

            // Each field's beforeTextChanged hides the other field's clear icon, so only the field
            // being edited shows one.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
                mClearPasswd.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String username = s.toString();
                // The username label is hidden when the field is empty or has six or more
                // characters. For 1 to 5 characters it is shown with whatever text was last set on
                // it, e.g. an earlier checkEmail message.
                if (TextUtils.isEmpty(username) || username.length() >= 6)
                {
                    mInvalidUsername.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mInvalidUsername.setVisibility(View.VISIBLE);

                }
            }
        });

        mInvalidPassword = (TextView) emailRegView
                .findViewById(getResourceId("invalid_passwd"));

        mClearPasswd = (ImageView) emailRegView
                .findViewById(getResourceId("clear_password"));
        mClearPasswd.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                mPasswordEditText.setText("");
            }
        });

        mPasswordEditText = (EditText) emailRegView
                .findViewById(getResourceId("password_input"));
        mPasswordEditText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                if (s.length() > 0)
                {
                    mClearPasswd.setVisibility(View.VISIBLE);
                }
                else
                {
                    mClearPasswd.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
                mClearEmail.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String password = s.toString();
                // The password label shows whenever Utils.checkPassWordValid rejects the current
                // text, and hides as soon as it accepts it.
                if (!Utils.checkPassWordValid(password))
                {
                    mInvalidPassword.setVisibility(View.VISIBLE);
                }
                else
                {
                    mInvalidPassword.setVisibility(View.INVISIBLE);
                }
            }
        });

        mCbDisplayPassword = (CheckBox) emailRegView
                .findViewById(getResourceId("cb_display_passwd"));
        mCbDisplayPassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked)
                    {
                        // Switches between visible and masked password input. The selection is
                        // then moved to the end so the cursor stays after the last character once
                        // the input type changes.
                        if (isChecked)
                        {
                            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        else
                        {
                            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }

                        mPasswordEditText.setSelection(mPasswordEditText
                                .getText().toString().length());

                    }
                });

        // The content view is set last. The listeners above were attached to the inflated tree
        // directly, so they do not depend on this order.
        setContentView(emailRegView);

    }

    private String checkEmail(String email, String psw)
    {
        String s = null;
        // The != null tests are already implied by short-circuiting, so the condition is true when
        // either string is null or empty.
        if ((email == null || email != null && email.isEmpty())
                || (psw == null || psw != null && psw.isEmpty()))
        {
            s = ResourceUtils.getString(mContext, "sf_account_input_empty");
        }
        else
        {
            if (email.length() < 6)
            {

                s = ResourceUtils.getString(mContext, "sf_invalid_username");
            }
            else if (psw.length() < 6)
            {
                s = ResourceUtils.getString(mContext, "sf_invalid_passwd");
            }
            else if (!Utils.isEmailValid(email))
            {
                s = ResourceUtils.getString(mContext, "sf_invalid_email");
            }

        }

        return s;
    }

    private void startRegister()
    {
        // regType 3 marks this as an email registration, and the chunk is sent as a REG_REQ with a
        // REG_RESP expected back.
        RegisterInfo register = new RegisterInfo();
        register.email = mEmailInput.getText().toString();
        register.password = mPasswordEditText.getText().toString();
        register.regType = RegisterInfo.EMAIL_REG_TYPE;// register with email
        RegisterChunkBuilder chunkBuilder = new RegisterChunkBuilder(
                UserSysProtocol.REG_REQ, register);

        ComReq cq = new ComReq();
        cq.request(mContext, 5,
                chunkBuilder,
                UserSysProtocol.REG_REQ,
                UserSysProtocol.REG_RESP,
                new IHttpListener()
                {

                    @Override
                    public void response(boolean success, IPR operationResult,
                            String error)
                    {
                        if (success)
                        {
                            // Only a successful transport result is parsed. The reply can hold
                            // both a REG_RESP and a LOGIN_RESP chunk, so a parser is registered
                            // for each before parsing.
                            ProtocolParser parser = new ProtocolParser();
                            RegisterChunkParser registerChunkParser = new RegisterChunkParser();
                            parser.addChunkParser(UserSysProtocol.REG_RESP,
                                    registerChunkParser);

                            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                            parser.addChunkParser(UserSysProtocol.LOGIN_RESP,
                                    loginRespChunkParser);

                            try
                            {
                                ProtocolData data = parser.parse(operationResult
                                        .byteArray());

                                RegisterChunk respChunk = (RegisterChunk) data
                                        .get(UserSysProtocol.REG_RESP);

                                // Every path that does not return below falls through to the error
                                // reporting after the try block. That includes a missing chunk, a
                                // register result other than 0 or 2, a missing login chunk, or a
                                // ProtocolException.
                                if (respChunk != null )
                                {
                                    
                                    if( respChunk.result == 0 )
                                    {
                                        LoginRespChunk chunk = (LoginRespChunk) data
                                                .get(UserSysProtocol.LOGIN_RESP);

                                        if (chunk != null)
                                        {

                                            // The session goes into UserInfo only when both the
                                            // register result and the login result are 0. The
                                            // dialog is dismissed before the success message is
                                            // queued, and showLoginSuccess later reads these
                                            // UserInfo values.
                                            if (chunk.result == 0)
                                            {
                                                UserInfo.setSessionId(chunk.sessionId);
                                                UserInfo.setUserId(chunk.userId);
                                                UserInfo.setNickName(chunk.nickName);
                                                UserInfo.setRegState(chunk.regState);
                                                UserInfo.setSex(chunk.sex);
                                                UserInfo.setAge(chunk.age);
                                                UserInfo.setUserName(chunk.userName);

                                                dismiss();
                                                sendMessage(EMAIL_LOGIN_SUCCESS);
                                                return;
                                            }
                                            else
                                            {
                                                sendMessage(EMAIL_LOGIN_ERROR);
                                                return;
                                            }
                                        }
                                    }
                                    else if( respChunk.result == 2  )
                                    {
                                        String s = ResourceUtils.getString(mContext, "sf_register_account_error");
                                        mInvalidUsername.setText(s);
                                        mInvalidUsername.setVisibility(View.VISIBLE);
                                        return;                                        
                                    } 
                                    
                                }
                            }
                            catch (ProtocolException e)
                            {
                                e.printStackTrace();
                            }

                        }

                        // An error of "networkerror" selects the network toast. Any other
                        // failure, including a null error, gets the generic register toast.
                        if (error != null
                                && error.equals("networkerror"))
                        {
                            sendMessage(NETWORK_ERROR);
                        }
                        else
                        {
                            sendMessage(EMAIL_REGISTER_ERROR);
                        }

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        // Only the first back event is consumed: it closes this dialog and reopens the login
        // dialog with the same custom params. Repeats and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            dismiss();
            UserLoginDialog dialog = new UserLoginDialog(getContext(),
                    mCustomParams);
            dialog.show();
            return true;
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Saves the login through AcessInfo and the account history, sets the login flag, then passes
     * code 2 and a JSON string of user id, name and session id to the SFUserCenter listener. A
     * JSONException is only printed, so the listener still gets the object with whatever keys were
     * added before it.
     */
    protected void showLoginSuccess()
    {
        AcessInfo.savaUserLoginInfo(mContext, false);
        HistoryAccountsInfo.setHistoryAccount(mContext, UserInfo.getUserName());
        Utils.setLoginFlag(true);
        JSONObject jsonData = new JSONObject();
        try
        {
            jsonData.put(SFUserCenter.USER_ID, UserInfo.getUserId());
            jsonData.put(SFUserCenter.USER_NAME, UserInfo.getUserName());
            jsonData.put(SFUserCenter.SESSION_ID, UserInfo.getSessionId());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        SFUserCenter.instance().getListener()
                .onCallBack(2, jsonData.toString());
    }

    /**
     * Wraps a code in a new Message and posts it to mHandler, so the handling runs later on the
     * handler's thread, not inside the caller.
     */
    private void sendMessage(int msgId)
    {
        Message msg = new Message();
        msg.what = msgId;
        mHandler.sendMessage(msg);
    }

}
