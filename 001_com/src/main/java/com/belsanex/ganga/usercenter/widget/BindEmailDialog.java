/*
 * Shows an untitled dialog that cannot be cancelled, where the user enters an email address to
 * bind to the current account. The bind button checks the address with Utils.isEmailValid and
 * either shows an inline error or passes the address to SFUserInfoHelper.bindEmail. The response
 * callback then updates the stored email and binding state, or reports the failure with a toast or
 * the inline label.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.SFUserInfoHelper;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.Utils;

public class BindEmailDialog extends Dialog
{
    private ImageView mClearEmail;
    private EditText mEmailInput;
    private TextView mInvalidEmail;

    /**
     * Outside touches and cancel are both disabled, so the dialog closes only through this class's
     * dismiss() calls. The no-title feature is requested here because Android requires it before
     * onCreate installs the content view.
     */
    public BindEmailDialog(Context context, Object customParams)
    {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));

        setCanceledOnTouchOutside(false);

        setCancelable(false);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Resolves a view id by name against the owner activity rather than the dialog's own context.
     */
    protected int getResourceId(String resourceKey)
    {
        return ResourceUtils.getResourceId(getOwnerActivity(), resourceKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int layId = ResourceUtils.getLayoutId(getContext(), "belsanex_bind_email");

        View dView = View.inflate(getContext(), layId, null);
        // The click handler reads mEmailInput and mInvalidEmail, which are assigned further down
        // in this method. They are set before any click can arrive, because clicks are only
        // dispatched after onCreate returns.
        dView.findViewById(getResourceId("btn_bind")).setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                AndroidUtils.log("BindEmailDialog onNoDoubleClick: btn_bind");

                String emailAddress = mEmailInput.getText().toString();
                // An address rejected here never reaches the server, and the error label stays up
                // until the text next changes.
                if (Utils.isEmailValid(emailAddress))
                {
                    bindEmail(emailAddress);
                }
                else
                {
                    mInvalidEmail.setText(ResourceUtils.getString(getOwnerActivity(), "sf_invalid_email"));
                    mInvalidEmail.setVisibility(View.VISIBLE);
                }
            }
        });

        setContentView(dView);

        mInvalidEmail = (TextView) dView.findViewById(getResourceId("invalid_edmail_address"));

        mClearEmail = (ImageView) dView.findViewById(getResourceId("clear_email_address"));
        mClearEmail.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                mEmailInput.setText("");
            }
        });

        mEmailInput = (EditText) dView.findViewById(getResourceId("email_address_input"));
        mEmailInput.setFocusableInTouchMode(true);
        // The clear icon shows only while the field holds at least one character. Any edit hides a
        // visible error label, so an old message does not linger.
        mEmailInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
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

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (mInvalidEmail.getVisibility() == View.VISIBLE)
                {
                    mInvalidEmail.setVisibility(View.INVISIBLE);
                }

            }
        });

    }

    private void bindEmail(String email)
    {
        // Of the failure replies, only "bound" keeps the dialog open, with an inline message so
        // the user can try another address; success, "networkerror" and every other reply close it
        // after a toast.
        SFUserInfoHelper.instance().bindEmail(getOwnerActivity(), email, new SFUserInfoHelper.SynListener()
        {

            @Override
            public void RequestResult(boolean success, Object object)
            {
                if (success)
                {
                    // The stored email is the address that was bound. OR-ing 2 into the
                    // registration state sets that bit and keeps the others, e.g. state 1 becomes
                    // 3 and state 3 stays 3.
                    SFUserInfoHelper.instance().modityEmail(email);
                    SFUserInfoHelper.instance().modityBindState(UserInfo.getRegState() | 2);
                    Toast.makeText(getContext(),
                            ResourceUtils.getString(getOwnerActivity(), "sf_bind_success"), Toast.LENGTH_LONG)
                            .show();
                    dismiss();

                }
                else
                {
                    if (object.equals("networkerror"))
                    {
                        Toast.makeText(getContext(),
                                ResourceUtils.getString(getOwnerActivity(), "sf_network_error"), Toast.LENGTH_LONG)
                                .show();
                        dismiss();
                    }
                    else if (object.equals("bound"))
                    {
                        mInvalidEmail.setText(ResourceUtils.getString(getOwnerActivity(), "sf_bind_email_error"));
                        mInvalidEmail.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Toast.makeText(getContext(),
                                ResourceUtils.getString(getOwnerActivity(), "sf_bind_fail"), Toast.LENGTH_LONG).show();
                        dismiss();
                    }

                }

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        // Only the first back event closes the dialog and returns true to consume it. Repeated
        // events from a held key, and all other keys, get the default Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            dismiss();
            return true;
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    

}
