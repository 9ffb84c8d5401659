/*
 * Shows a fixed screen for recovering a password by other means, with a back button and an OK
 * button. The back button returns to FindPasswordDialog and OK just closes. The hardware back key
 * opens UserLoginDialog instead. Every dialog opened from here gets the same account string.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;

public class FindPasswordByOthersDialog extends Dialog {

    Context mContext;
    /**
     * The account handed to whichever dialog opens next. The constructor replaces the empty
     * default with customParams, which can leave it null.
     */
    private String defaultAccount = "";

    /**
     * customParams is cast to String, so any other non-null type throws ClassCastException. The
     * title feature must be requested before content is set.
     */
    public FindPasswordByOthersDialog(Context context, Object customParams) {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.mContext = context;
        this.defaultAccount = (String)customParams;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "belsanex_find_password_by_others"), null);
        
        // back button
        ImageView backBtn = (ImageView)view.findViewById(getResourceId("btn_back"));
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View view) {
                FindPasswordByOthersDialog.this.dismiss();

                FindPasswordDialog dialog = new FindPasswordDialog(FindPasswordByOthersDialog.this.getContext(), defaultAccount);
                dialog.show();
            }
        });

        view.findViewById(getResourceId("btn_ok")).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View view) {
                // OK closes the dialog without opening another one.
                FindPasswordByOthersDialog.this.dismiss();
            }
        });
        
        setContentView(view);

    }

    protected int getResourceId(String resourceName) {
        return ResourceUtils.getResourceId(getContext(), resourceName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Acts only on the first back event. It leads to the login dialog, not to
        // FindPasswordDialog as the on-screen back button does.
        if (keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.dismiss();
            UserLoginDialog dialog = new UserLoginDialog(getContext(), defaultAccount);
            dialog.show();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
