/*
 * Runs the second step of a password reset by security email. The dialog shows a countdown on the
 * resend button, lets the user ask for a new code, and sends the code with a new password. Both
 * requests go through ComReq. Each listener parses the reply with a ProtocolParser set up for the
 * expected response chunk, then either acts at once or posts a what-code to mHandler. The handler
 * turns those codes into the login dialog or a toast. Leaving through the back button or the back
 * key always replaces this dialog with FindPasswordDialog for the same account.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.chunk.EmailVerifyChunk;
import com.belsanex.ganga.usercenter.chunk.EmailVerifyChunkParser;
import com.belsanex.ganga.usercenter.chunk.FindPswChunkBuilder;
import com.belsanex.ganga.usercenter.chunk.ForgetPswChunk;
import com.belsanex.ganga.usercenter.chunk.ForgetPswChunkParser;
import com.belsanex.ganga.usercenter.chunk.ResetPswChunkBuilder;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.protocol.ProtocolData;
import com.belsanex.ganga.usercenter.protocol.ProtocolParser;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;
import com.belsanex.ganga.usercenter.utils.Utils;

import org.apache.http.ProtocolException;

/**
 * The dialog can't be cancelled and ignores outside touches, so it closes only through the back
 * handling, a successful reset, or an error path that dismisses it.
 */
public class EmailVerifyDialog extends Dialog {

    private Context mContext;
    /**
     * These what-codes are shared by the request listeners and mHandler, and onError passes one of
     * the last two.
     */
    private static final int RESET_PSW_SUCCESS = 1;
    private static final int RESET_PSW_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    /**
     * Countdown for the resend button. It is built and started in onCreate, cancelled on success,
     * and started again after a new code is requested.
     */
    private TimeCount time;
    private EditText mNewPasswdInput;
    private ImageView mClearCode;
    private EditText mCodeInput;
    private ImageView mClearPasswd;
    PacketWriter packetWriter = new PacketWriter();
    private TextView mInvalidPasswd;
    private Button mTimeView;

    /**
     * The account the code belongs to. It is passed unchanged to every request and to each dialog
     * opened from here.
     */
    private String mAccountName;
    /**
     * Seconds the resend button stays disabled. It is replaced by the server's interval after each
     * successful resend.
     */
    private int mIntervalTime;

    /**
     * customParams is cast straight to String, so any other non-null type throws
     * ClassCastException. requestFeature must run before any content is set, which is why it sits
     * here and not in onCreate.
     */
    public EmailVerifyDialog(Context context, int intervalTime, Object customParams) {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.mContext = context;
        this.mIntervalTime = intervalTime;
        this.mAccountName = (String)customParams;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
    }
    
    /**
     * Resolves a view id from its resource name through ResourceUtils, so every view below is
     * found by name at run time.
     */
    protected int getResourceId(String resourceName) {
        return ResourceUtils.getResourceId(getContext(), resourceName);
    }

    /**
     * The request listeners only post codes here, and each case builds the UI for its code from
     * the handler's thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_PSW_SUCCESS:
                    // Stops the countdown before the login dialog is opened.
                    time.cancel();
                    showResetPswSuccess();
                    break;
                case RESET_PSW_ERROR:
                    // onError has already dismissed the dialog, so this toast shows over whatever
                    // lies beneath it.
                    Toast.makeText(EmailVerifyDialog.this.getContext(), ResourceUtils.getString(EmailVerifyDialog.this.getContext(), "sf_reset_psw_error"), Toast.LENGTH_LONG).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"), Toast.LENGTH_LONG).show();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is inflated with no parent, and setContentView at the end of onCreate attaches
        // it.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "belsanex_find_and_set_password"), null);

        // back button
        ImageView backBtn = (ImageView)view.findViewById(getResourceId("btn_back"));
        // The back button goes to FindPasswordDialog with the same account, the same as the back
        // key in onKeyDown.
        backBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View view) {
                time.cancel();
                EmailVerifyDialog.this.dismiss();

                FindPasswordDialog dialog = new FindPasswordDialog(
                        EmailVerifyDialog.this.getContext(), mAccountName);
                dialog.show();
            }
        });

        mClearCode = (ImageView)view.findViewById(getResourceId("clear_code"));
        // mCodeInput is read only when this is clicked, and by then the assignment below has run.
        mClearCode.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                mCodeInput.setText("");
                
            }
        });
        
        mCodeInput = (EditText)view.findViewById(getResourceId("code_input"));
        mCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The clear icon shows only while the field has text, and emptying the field hides
                // it again.
                if (s.length() > 0) {
                    mClearCode.setVisibility(View.VISIBLE);
                } else {
                    mClearCode.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Editing the code hides the password field's clear icon, and the password watcher
                // does the reverse, so only the icon of the field being edited can stay visible.
                mClearPasswd.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides a validation message that is showing.
                if (mInvalidPasswd.getVisibility() == View.VISIBLE) {
                    mInvalidPasswd.setVisibility(View.INVISIBLE);
                }
            }
        });
        // One label serves three errors: empty input, a rejected password, and a wrong code
        // reported by the server.
        mInvalidPasswd = (TextView) view.findViewById(getResourceId("invalid_new_password"));

        mTimeView = (Button) view.findViewById(getResourceId("btn_identity_verify"));
        // Clicks only get through after onFinish makes the button clickable again.
        mTimeView.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View view) {
                AndroidUtils.log("EmailVerifyDialog onNoDoubleClick: btn_identity_verify");
                sendEmailVerifyCode();
            }
        });

        // The interval is in seconds. For example, 60 gives a 60000 ms timer that ticks every 1000
        // ms, so the button starts disabled for the first interval.
        time = new TimeCount(mIntervalTime * 1000, 1000);
        time.start();

        mClearPasswd = (ImageView)view.findViewById(getResourceId("clear_new_password"));
        mClearPasswd.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                mNewPasswdInput.setText("");
            }
        });

        mNewPasswdInput = (EditText)view.findViewById(getResourceId("new_password_input"));
        mNewPasswdInput.addTextChangedListener(new TextWatcher() {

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
                mClearCode.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mInvalidPasswd.getVisibility() == View.VISIBLE) {
                    mInvalidPasswd.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        view.findViewById(getResourceId("btn_reset_password")).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View view) {
                AndroidUtils.log("EmailVerifyDialog onNoDoubleClick: btn_reset_password");
                // The checks run in order: both fields must be non-empty, then
                // Utils.checkPassWordValid must accept the new password. The request is sent only
                // when both pass.
                if (!checkInputValid()) {
                    mInvalidPasswd.setText(ResourceUtils.getString(mContext,
                            "sf_forget_passwd_error"));
                    mInvalidPasswd.setVisibility(View.VISIBLE);
                } else if (!Utils.checkPassWordValid(mNewPasswdInput.getText().toString())) {
                    mInvalidPasswd.setText(ResourceUtils.getString(mContext,
                            "sf_invalid_passwd"));
                    mInvalidPasswd.setVisibility(View.VISIBLE);                	                	
                } else {
                    startResetPassword();
                }
            }
        });
        
        setContentView(view);
    }

    /**
     * Asks for a new emailed code for mAccountName. If the reply chunk has result 0, it stores the
     * server's interval and restarts the countdown. Any other outcome falls through to onError,
     * which dismisses the dialog: a failed request, a parse exception, a missing chunk, or a
     * nonzero result.
     */
    private void sendEmailVerifyCode() {
        int type = 2;//安全邮箱类型
        FindPswChunkBuilder findPswChunkBuilder = new FindPswChunkBuilder(UserSysProtocol.EMAIL_VERIF_CODE_REQ, mAccountName, type);
        ComReq cq = new ComReq();

        cq.request(mContext, 5, findPswChunkBuilder, UserSysProtocol.EMAIL_VERIF_CODE_REQ, UserSysProtocol.EMAIL_VERIF_CODE_RESP, new IHttpListener() {
            @Override
            public void response(boolean result, IPR r, String notes) {
                if(result){
                    ProtocolParser parser = new ProtocolParser();
                    EmailVerifyChunkParser emailChunkParser = new EmailVerifyChunkParser();
                    // The parser is registered under the same response id that the chunk is read
                    // back from below.
                    parser.addChunkParser(UserSysProtocol.EMAIL_VERIF_CODE_RESP, emailChunkParser);
                    try {
                        ProtocolData protocolData = parser.parse(r.byteArray());
                        if (null != protocolData) {
                            EmailVerifyChunk emailVerify = (EmailVerifyChunk)protocolData.get(UserSysProtocol.EMAIL_VERIF_CODE_RESP);
                            if(emailVerify != null) {
                                if(emailVerify.result == 0) {
                                    mIntervalTime = emailVerify.intervalTime;
                                    // A new timer over the server's interval, whose onTick disables
                                    // the button again.
                                    time = new TimeCount(mIntervalTime * 1000, 1000);
                                    time.start();
                                    return;
                                }
                            }
                        }
                    }  catch (ProtocolException e1) {
                        e1.printStackTrace();
                    }
                }
            
                // The notes value "networkerror" picks the network toast. Any other value,
                // including null, picks the reset-error toast.
                if (notes != null && notes.equals("networkerror")) {
                    onError(NETWORK_ERROR);
                } else {
                    onError(RESET_PSW_ERROR);
                }
            }
        });
    }
    
    
    /**
     * Sends the code and the new password for mAccountName. Result 0 dismisses the dialog, saves
     * the password in UserInfo and posts success. Result 2 shows the wrong-code message and keeps
     * the dialog open. Every other outcome ends in onError.
     */
    private void startResetPassword() {
        
        String verifyCode = mCodeInput.getText().toString();
        String password = mNewPasswdInput.getText().toString();
        
        ResetPswChunkBuilder forgetpswChunkBuilder = new ResetPswChunkBuilder(
                UserSysProtocol.FORGET_PASSWORD_REQ,
                mAccountName,
                verifyCode,
                password);
        ComReq cq = new ComReq();

        cq.request(mContext, 5, forgetpswChunkBuilder, 
                UserSysProtocol.FORGET_PASSWORD_REQ, 
                UserSysProtocol.FORGET_PASSWORD_RESP,
                new IHttpListener() {

                    @Override
                    public void response(boolean result, IPR r, String notes) {
                        if(result){
                            ProtocolParser parser = new ProtocolParser();
                            ForgetPswChunkParser forgetPswChunkParser = new ForgetPswChunkParser();
                            parser.addChunkParser(UserSysProtocol.FORGET_PASSWORD_RESP, forgetPswChunkParser);
                            try {
                                ProtocolData protocolData = parser.parse(r.byteArray());
                                if (null != protocolData) {
                                    ForgetPswChunk forgetPswChunk = (ForgetPswChunk)protocolData.get(UserSysProtocol.FORGET_PASSWORD_RESP);
                                    if(forgetPswChunk != null) {
                                        if(forgetPswChunk.result == 0) {
                                        
                                            EmailVerifyDialog.this.dismiss();
                                            // The password is read again from the field rather
                                            // than from the local captured before the request.
                                            UserInfo.setPassword(mNewPasswdInput.getText().toString()); // update password
                                            // Posting the code to mHandler means the timer cancel
                                            // and the login dialog run from the handler's thread.
                                            Message msg = new Message();
                                            msg.what = RESET_PSW_SUCCESS;
                                            mHandler.sendMessage(msg);
                                            return;
                                            
                                        } else if (forgetPswChunk.result == 2) {
                                            // A wrong code leaves the dialog open so the user can
                                            // type it again, and the return skips the onError
                                            // path.
                                            mInvalidPasswd.setText(ResourceUtils.getString(mContext,  
                                                    "sf_verify_code_error"));
                                             mInvalidPasswd.setVisibility(View.VISIBLE);
                                             return;
                                        }
                                    }
                                }
                            }  catch (ProtocolException e1) {
                                e1.printStackTrace();
                            }
                        }                            
                        if (notes != null && notes.equals("networkerror")) {
                            onError(NETWORK_ERROR);
                        } else {
                            onError(RESET_PSW_ERROR);
                        }
                    }
            
        });
        
    }

    /**      
     * 定义一个倒计时的内部类      
     */       
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {       
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
        }
        @Override        
        public void onFinish() {//计时完毕时触发
            // Once the countdown ends, the button shows the resend text and becomes clickable.
            String text = ResourceUtils.getString(getContext(), "sf_send_again");
            mTimeView.setText(text);
            mTimeView.setClickable(true);
        }
        @Override        
        public void onTick(long millisUntilFinished){//计时过程显示
            // The button is disabled again on every tick, so clicks stay blocked for the whole
            // countdown.
            mTimeView.setClickable(false);
            String timeFormat = ResourceUtils.getString(getContext(), "sf_get_again");
            // The remaining seconds are rounded down and fill the format string. For example,
            // 59400 ms left gives 59.
            String text = String.format(timeFormat, millisUntilFinished / 1000);
            mTimeView.setText(text);
        }
    }
    
    /**
     * Tests only that both fields are non-empty. The password's content is checked separately by
     * Utils.checkPassWordValid.
     */
    private boolean checkInputValid() {
        String code = mCodeInput.getText().toString();
        String password = mNewPasswdInput.getText().toString();
        if (code.isEmpty()) {
            return false;
        }
        if (password.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Only the first back-key event acts, so holding the key doesn't open several
        // FindPasswordDialogs. Other keys keep the default handling.
        if (keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            time.cancel();
            this.dismiss();
            FindPasswordDialog dialog = new FindPasswordDialog(getContext(), mAccountName);
            dialog.show();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    /**
     * Opens UserLoginDialog for the same account. The handler calls this after cancelling the
     * timer.
     */
    protected void showResetPswSuccess() {
        UserLoginDialog dialog = new UserLoginDialog(getContext(), mAccountName);
        dialog.show();
    }
    
    /**
     * Dismisses first and then posts the code, so the handler shows the toast after the dialog is
     * gone.
     */
    private void onError (int what) {
        time.cancel();
        this.dismiss();
        Message msg = new Message();
        msg.what = what;
        mHandler.sendMessage(msg);
    }
}
