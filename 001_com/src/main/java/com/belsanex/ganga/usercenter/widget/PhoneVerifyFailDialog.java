/*
 * Shows a notice dialog that cannot be cancelled, whose text depends on a JSON string passed to
 * the constructor. The constructor parses title, type, smschannel, code and phone into fields.
 * onCreate then picks a message template by type, fills it from those fields with String.format,
 * and sets the button label. The only button closes the dialog, and the back key cancels it.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifyFailDialog extends Dialog {

    /**
     * Values matched against the JSON "type". FIND_PASS_TYPE is not tested directly; it reaches
     * the final else branch.
     */
    public static final int BIND_PHONE_TYPE  = 0;
    public static final int FIND_PASS_TYPE   = 1;
    public static final int RECHECK_RESULT_TYPE = 2;
    public static final int CODE_TIMEOUT_TYPE = 3;
    
    /**
     * Stays -1 when "type" is absent, and that value also lands in the final else branch.
     */
    private int phoneVerType = -1;
    private String codes = "";
    private String smsChannel = "";
    private String phoneNum = "";
    private String title = "";
    private Context context;

    public PhoneVerifyFailDialog(Context context, String phoneVerInfo) {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;
        // Each key is optional, and a missing key keeps its empty default. If parsing throws
        // partway, fields read before the exception keep their values and the rest keep their
        // defaults.
        try {
            JSONObject jobject = new JSONObject(phoneVerInfo);
            if(jobject.has("title")){
                title = jobject.getString("title");
            }

            if (jobject.has("type")) {
                phoneVerType = jobject.getInt("type");
            }
            if(jobject.has("smschannel")){
                smsChannel = jobject.getString("smschannel");
            }
            if (jobject.has("code")) {
                codes = jobject.getString("code");
            }
            if (jobject.has("phone")) {
                phoneNum = jobject.getString("phone");
            }
            

        } catch (JSONException e) {
            e.printStackTrace();
        }
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(context, name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = mInflater.inflate(ResourceUtils.getLayoutId(context, "belsanex_phone_ver_note"), null);
        setContentView(view);
        view.findViewById(ResourceUtils.getResourceId(context, "btn_ok")).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismiss(); 
            }
        });
        
        // 设置标题
        TextView textView = (TextView)view.findViewById(ResourceUtils.getResourceId(context, "title"));
        Button okBtn = (Button)view.findViewById(ResourceUtils.getResourceId(context, "btn_ok"));
        // Without a non-empty title, the layout's own title text stays.
        if (title != null && !title.isEmpty()) {
            textView.setText(title);
        }

        TextView note = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "prompt_text"));
        String theText = "";
        // The recheck type uses a fixed text with no format arguments and an OK label; every other
        // type labels the button with sf_send_codes.
        if (phoneVerType == RECHECK_RESULT_TYPE) {
            theText = ResourceUtils.getString(context, "sf_get_phonenum_info");
            okBtn.setText(ResourceUtils.getString(context, "sf_ok_text"));
        }else if(phoneVerType == CODE_TIMEOUT_TYPE){
            theText = ResourceUtils.getString(context, "sf_code_timeout_info");
            // The template receives the code, then the SMS channel, as its two arguments.
            theText = String.format(theText, codes, smsChannel);
            okBtn.setText(ResourceUtils.getString(context, "sf_send_codes"));
        }
        else if(phoneVerType == BIND_PHONE_TYPE) {
            theText = ResourceUtils.getString(context, "sf_bind_phone_info");
            theText = String.format(theText, codes, smsChannel);    
            okBtn.setText(ResourceUtils.getString(context, "sf_send_codes"));
        }
        else {
            // 隐藏手机号中间四位
            String tempPhone = phoneNum;
            // A number longer than 8 characters keeps its first three characters and everything
            // from index 7 on, so 12345678901 becomes 123****8901; shorter numbers are shown
            // whole.
            if (phoneNum.length() > 8) {
                tempPhone = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
            }
            theText = ResourceUtils.getString(context, "sf_find_passwd_by_phone_info");
            // Here the masked phone number is the first argument, ahead of the code and the
            // channel.
            theText = String.format(theText, tempPhone, codes, smsChannel);
            okBtn.setText(ResourceUtils.getString(context, "sf_send_codes"));
        }

        note.setText(theText);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Handles only the first back press: it consumes the event and cancels the dialog even
        // though setCancelable(false) was set. Held repeats and other keys go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            cancel();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
