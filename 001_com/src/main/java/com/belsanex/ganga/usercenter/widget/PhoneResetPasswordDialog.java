/*
 * Shows a dialog that cannot be cancelled, where the user enters a new password. The password is
 * checked locally, then sent to the server through ComReq together with the verification code the
 * dialog was built with. The request callback reads a one-byte result and posts one of three
 * message codes to mHandler. mHandler shows a toast and, on success, replaces this dialog with a
 * UserLoginDialog for the same account. The codes and account given to the constructor are the
 * only state carried in from the caller.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.IPW;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.MD5Util;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;
import com.belsanex.ganga.usercenter.utils.Utils;

public class PhoneResetPasswordDialog extends Dialog {
    /**
     * Message codes that the request callback posts to mHandler; any other value falls into the
     * handler's default branch and is ignored.
     */
    private static final int CHANGE_PWD_SUCCESS = 1;
    private static final int CHANGE_PWD_FAIL    = 2;
    private static final int NETWORK_ERROR      = 3;
    
    private EditText  newPasswdInput;
    private ImageView clearPasswd;
    private TextView  invalidPasswd;

    /**
     * Verification code, sent as the first field of the update request.
     */
    private String    codes   = "";
    /**
     * Handed on to UserLoginDialog after a successful change.
     */
    private String    account = "";

    public PhoneResetPasswordDialog(Context context, String codes, String account) {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        this.codes = codes;
        this.account = account;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // requestFeature must run before any content is set, which is why it sits in the
        // constructor rather than in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(getContext(), name);
    }
    
    // 修改密码结果处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created along with the dialog, so the toasts and the dialog switch
            // run on that thread's looper, whatever thread the request callback used.
            switch (msg.what) {
                case CHANGE_PWD_SUCCESS:
                    Toast.makeText(getContext(), ResourceUtils.getString(getContext(), "sf_change_psw_success"),
                    Toast.LENGTH_LONG).show();
                    // Dismisses first, so the login dialog replaces this one instead of opening
                    // over it.
                    dismiss();
                    // 登录窗口
                    UserLoginDialog userLoginDialog = new UserLoginDialog(getContext(), account);
                    userLoginDialog.show();
                    break;

                case CHANGE_PWD_FAIL:
                    Toast.makeText(getContext(), ResourceUtils.getString(getContext(), "sf_change_psw_failed"),
                    Toast.LENGTH_LONG).show();
                    break;

                case NETWORK_ERROR:
                    Toast.makeText(getContext(), ResourceUtils.getString(getContext(), "sf_network_error"),
                    Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };
    
    /**
     * Wraps the code in a fresh Message with no payload and queues it on mHandler.
     */
    private void sendMessage(int what){
    	Message msg = new Message();
    	msg.what = what;
    	mHandler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        final View view = mInflater.inflate(ResourceUtils.getLayoutId(getContext(), "belsanex_phone_reset_pwd"),
                        null);
        setContentView(view);
        
        // 密码无效提示
        invalidPasswd = (TextView) view.findViewById(getResourceId("invalid_passwd"));
        // 清除密码按钮
        clearPasswd = (ImageView) view.findViewById(getResourceId("clear_new_password"));

        // The listener reads newPasswdInput only when clicked, and by then onCreate has assigned
        // it further down.
        clearPasswd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 清空密码输入栏
                newPasswdInput.setText("");
            }
        });

        // 新密码输入框
        newPasswdInput = (EditText) view.findViewById(getResourceId("new_password_input"));
        // 密码输入
        newPasswdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field holds at least one character.
                if (s.length() > 0) {
                    clearPasswd.setVisibility(View.VISIBLE);
                } else {
                    clearPasswd.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any error text hides as soon as the user edits the field again.
                if (invalidPasswd.getVisibility() == View.VISIBLE) {
                    invalidPasswd.setVisibility(View.INVISIBLE);
                }
            }
        });
        // 提交新密码
        view.findViewById(getResourceId("btn_reset_pwd")).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                AndroidUtils.log("PhoneResetPasswordDialog onNoDoubleClick: btn_reset_pwd");
                // Empty input is caught before the format check, so an empty field gets its own
                // message instead of sf_invalid_passwd.
                if (newPasswdInput.getText().toString().isEmpty()) {
                    invalidPasswd.setText(ResourceUtils.getString(getContext(), "sf_forget_passwd_error"));
                    invalidPasswd.setVisibility(View.VISIBLE);
                } else if (!Utils.checkPassWordValid(newPasswdInput.getText().toString())) {
                	invalidPasswd.setText(ResourceUtils.getString(getContext(), "sf_invalid_passwd"));
                    invalidPasswd.setVisibility(View.VISIBLE);
                } else {
                    // 提交修改密码
                    modifyPassword(newPasswdInput.getText().toString());
                }
                
            }
        });
    }

    /**
     * Builds the request body as two fields in order: the verification code, then the MD5 output
     * of the new password. The server's reply arrives in the listener.
     */
    private void modifyPassword(final String newpwd) {
        IPW w = new IPW();
        w.writeUTF8WithLength(codes, 2);
        w.writeUTF8WithLength(MD5Util.MD5(newpwd), 2);
        ComReq cq = new ComReq();
        cq.request(getContext(), 1, w, UserSysProtocol.PHONE_UPDATE_PASSWORD_REQ, UserSysProtocol.PHONE_UPDATE_PASSWORD_RESP, new IHttpListener() {
            
            @Override
            public void response(boolean result, IPR r, String notes) {
                if (result) {
                    // A first byte of 0 means success; the plain new password is then stored in
                    // UserInfo before the success message is posted.
                    int returnResult = r.readU8();
                    LogHelper.log("modifyPassword: #result="+returnResult);
                    if (returnResult == 0) {
                        UserInfo.setPassword(newpwd);
                        sendMessage(CHANGE_PWD_SUCCESS);
                        return;
                    }
                }
                
                // Reached on a transport failure or a nonzero result. Only the notes text
                // "networkerror" selects the network toast; everything else counts as a failed
                // change.
                if (notes != null && notes.equals("networkerror")) {
                    sendMessage(NETWORK_ERROR);
                } else {
                    sendMessage(CHANGE_PWD_FAIL);
                }
            }
        }); 
    };

}
