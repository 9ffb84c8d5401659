/*
 * Progress dialog that, when shown, replaces its content with the auto-login layout, shows the
 * stored message in the account field, and closes itself once its window loses focus.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.utils.ResourceUtils;

public class YijieProgressDialog extends ProgressDialog
{
	private String mStrMessage;

	public YijieProgressDialog(Context context)
	{
		super(context);
	}

	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(getContext(), name);
	}
	
	public YijieProgressDialog(Context context, String strMessage)
	{
		super(context);
		this.mStrMessage = strMessage;
	}

	/**
	 * Any loss of window focus dismisses the dialog, and super is not called.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if( !hasFocus )
			this.dismiss();
	}

	/**
	 * Content is set after super.show(), so the custom layout replaces the default progress view;
	 * the change-account button is always hidden.
	 */
	@Override
	public void show()
	{
		super.show();
		
		final View view = View.inflate(getContext(),
                ResourceUtils.getLayoutId(getContext(), "belsanex_auto_login"), null);
		this.setContentView(view);
		
		TextView account = (TextView) view.findViewById(getResourceId("user_account"));
		account.setText(mStrMessage);
		Button changeAccount  = (Button) view.findViewById(getResourceId("change_accout"));
		changeAccount.setVisibility(View.GONE);
	}
}
