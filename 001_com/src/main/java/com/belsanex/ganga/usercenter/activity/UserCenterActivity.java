/*
 * Hub screen of the user center. It loads the current user's nickname and user name into two text
 * views and opens the details, account-binding and change-password screens from their bars. The
 * change-password screen is started for a result, and a CHANGE_PWD_SUCCESS result closes this
 * screen and logs the user out. The switch-user button does the same after a confirmation dialog,
 * and it is hidden when Utils reports switching as disabled.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.SFUserInfoHelper;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.Utils;
import com.belsanex.ganga.usercenter.widget.BelsanexAlertDialog;

public class UserCenterActivity extends Activity
{
    /**
     * Filled by updateUserinfo after user info loads; left as laid out if loading fails.
     */
    public TextView mNickName = null;
    public TextView mUserName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View contentView = View.inflate(this, ResourceUtils.getLayoutId(this, "belsanex_usercenter"), null);
        setContentView(contentView);
        // Views are located by resource name through ResourceUtils rather than by id.
        mNickName = (TextView)ResourceUtils.findViewByName(this, contentView, "nickname");
        mUserName = (TextView)ResourceUtils.findViewByName(this, contentView, "username");

        ResourceUtils.findViewByName(this, contentView, "btn_back").setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                finish();
            }
        });

        ResourceUtils.findViewByName(this, contentView, "user_info_bar").setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                AndroidUtils.log("UserCenterActivity onNoDoubleClick: user_info_bar");
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this, UserDetailsActivity.class);
                startActivity(intent);
            }
        });

        ResourceUtils.findViewByName(this, contentView, "account_binding_bar").setOnClickListener(
                new NoDoubleClickListener()
                {
                    @Override
                    public void onNoDoubleClick(View v)
                    {
                        AndroidUtils.log("UserCenterActivity onNoDoubleClick: account_binding_bar");
                        Intent intent = new Intent();
                        intent.setClass(UserCenterActivity.this, AccountBindingActivity.class);
                        startActivity(intent);
                    }
                });

        ResourceUtils.findViewByName(this, contentView, "modify_passwd_bar").setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                AndroidUtils.log("UserCenterActivity onNoDoubleClick: modify_passwd_bar");
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this, ChangePasswordActivity.class);
                // Request code 0; onActivityResult ignores it and relies on this being the only
                // screen started for a result here.
                startActivityForResult(intent, 0);
            }
        });

        Button switchBtn = (Button)ResourceUtils.findViewByName(this, contentView, "btn_switch_user");
        switchBtn.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                AndroidUtils.log("UserCenterActivity onNoDoubleClick: btn_switch_user");
                switchAccount();
            }
        });

        // INVISIBLE rather than GONE, so the button keeps its space and the rest of the layout
        // stays in place.
        if (!Utils.getSwitchAccountFlag())
        {
            switchBtn.setVisibility(View.INVISIBLE);
        }

        // Must run after the text views are bound, because the callback writes into them.
        updateUserinfo();
    }

    private void updateUserinfo()
    {
        SFUserInfoHelper.instance().getUserInfo(this, new SFUserInfoHelper.SynListener()
        {
            @Override
            public void RequestResult(boolean result, Object param)
            {
                if (result)
                {
                    // Values are read from UserInfo's static getters, not from param.
                    mNickName.setText(UserInfo.getNickName());
                    mUserName.setText(UserInfo.getUserName());
                }
                else
                {
                    Toast.makeText(UserCenterActivity.this,
                            ResourceUtils.getString(UserCenterActivity.this, "sf_get_userinfo_error"),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void switchAccount()
    {
    	// Only a positive button is set; closing the dialog any other way leaves the session as it
    	// is.
    	BelsanexAlertDialog.Builder builder = new BelsanexAlertDialog.Builder(this);
        String str = ResourceUtils.getString(this, "sf_logout_alert");
		builder.setMessage(str)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Logs out with the reason "Logout", then closes this screen.
                SFUserCenter.instance().logout(UserCenterActivity.this, "Logout");
                UserCenterActivity.this.finish();
            }
        });
    	
    	BelsanexAlertDialog dialog = builder.create();

    	dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the success code 1 from ChangePasswordActivity triggers this; a back press returns
        // RESULT_CANCELED (0) and leaves the user center open. finish() only schedules closing, so
        // logout still runs in this call.
        if (resultCode == ChangePasswordActivity.CHANGE_PWD_SUCCESS)
        {
            finish();
            SFUserCenter.instance().logout(this, "Logout");
        }
    }

}
