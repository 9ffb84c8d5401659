/*
 * Shows the game's customer-service contacts. onCreate sets the layout and immediately requests
 * the contact data through ComReq. On success the callback stores the values in the static phone,
 * email and qq fields and builds contact rows in initLayout; otherwise it posts an error code to
 * mHandler for a toast. The contact section keeps its layout state unless at least one value is
 * non-empty.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.IPW;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class CustomerServiceActivity extends Activity{
	
    private static final int GET_GAME_INFO_ERROR = 1;
    private static final int NETWORK_ERROR = 2;
	
	/**
	 * Static, so values outlive one instance of this activity until a later successful response
	 * overwrites them; they start as empty strings, which initLayout treats as absent.
	 */
	private static String phone = "";	
	private static String qq = "";	
	private static String email = "";
	/**
	 * Bound to the thread that constructs the activity; only failures come through it as toasts,
	 * while the success path calls initLayout directly from the callback.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case GET_GAME_INFO_ERROR:
				Toast.makeText(CustomerServiceActivity.this,"获取游戏客服信息错误", Toast.LENGTH_LONG).show();
				break;
			case NETWORK_ERROR:
				Toast.makeText(CustomerServiceActivity.this,ResourceUtils.getString(CustomerServiceActivity.this, "sf_network_error"), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(ResourceUtils.getLayoutId(this, "belsanex_customer_service"));
		
		// Issued before the back button is wired; the screen shows with the contact section in its
		// layout default until the response is handled.
		getGameServiceInfo(); 
				
		
		ImageView backBtn = (ImageView) findViewById(getResourceId("btn_back"));
		backBtn.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				CustomerServiceActivity.this.finish();
			}
		});

	}
	
	private void initLayout(){
		LinearLayout gamePrompt = (LinearLayout) findViewById(getResourceId("game_service_prompt"));		
		LinearLayout gameServiceBar = (LinearLayout) findViewById(getResourceId("game_service_bar"));
		
		// Reveals the prompt and the bar if any contact is present. For example, empty phone and
		// qq with a non-empty email reveal both, holding a single email row.
		if (!phone.isEmpty() || !qq.isEmpty() || !email.isEmpty()){
			gamePrompt.setVisibility(View.VISIBLE);
			gameServiceBar.setVisibility(View.VISIBLE);
		}
		
		if (!phone.isEmpty()){
			final TextView gamePhone = new TextView(CustomerServiceActivity.this);
			String phonenum = ResourceUtils.getString(CustomerServiceActivity.this, "sf_game_phone")+ phone;
			gamePhone.setText(phonenum);
			gamePhone.setTextColor(Color.BLACK);
			gamePhone.setTextSize(16);
			gamePhone.setPadding(10, 10, 10, 10);
			gameServiceBar.addView(gamePhone);
		}
		if (!qq.isEmpty()){
			final TextView gameQQ = new TextView(CustomerServiceActivity.this);
			String qqStr = ResourceUtils.getString(CustomerServiceActivity.this, "sf_game_qq")+qq;
			gameQQ.setText(qqStr);
			gameQQ.setTextColor(Color.BLACK);
			gameQQ.setTextSize(16);
			// Only the phone row has top padding; the qq and email rows use 0 and get their
			// spacing from the bottom padding of 10 on the row above.
			gameQQ.setPadding(10, 0, 10, 10);
			gameServiceBar.addView(gameQQ);
		}
		if (!email.isEmpty()){
			final TextView gameEmail = new TextView(CustomerServiceActivity.this);
			String emailStr = ResourceUtils.getString(CustomerServiceActivity.this, "sf_email")+email;
			gameEmail.setText(emailStr);
			gameEmail.setTextColor(Color.BLACK);
			gameEmail.setTextSize(16);
			gameEmail.setPadding(10, 0, 10, 10);
			gameServiceBar.addView(gameEmail);
		}
		
	}
	
	protected int getResourceId(String id) {
		return ResourceUtils.getResourceId(this, id);
	}
	
    private void getGameServiceInfo()
    {		
        IPW ipw = new IPW();
        ipw.writeUTF8WithLength("", 2);
        ComReq req = new ComReq();
        req.request(this, 1, ipw, UserSysProtocol.GET_GAME_SERVICE_INFO_REQ, UserSysProtocol.GET_GAME_SERVICE_INFO_RESP, new IHttpListener() {
            
            @Override
            public void response(boolean bSuccess, IPR ipr, String hint) {
                if (bSuccess)
                {
                    // The first byte is a status, and only 0 counts as success; any other value,
                    // or a failed request, falls through to the error messages below.
                    int requestResult = ipr.readU8();
                    
                    if (requestResult == 0){
                        // Must be read in the order phone, email, qq as the response lays them
                        // out, even though initLayout displays them as phone, qq, email.
                        phone = ipr.readUTF8AsStringWithLength(2);
                        email = ipr.readUTF8AsStringWithLength(2);
                        qq = ipr.readUTF8AsStringWithLength(2);
                        
                        initLayout();
                        
                        LogHelper.log("getGameServiceInfo: #requestResult="+requestResult + " #phone=" + phone + " #qq="+qq + " #email=" + email);
                        return;
                    }    
                }
                // hint is null-checked first; "networkerror" selects the network toast, and any
                // other failure or non-zero status gets the generic one.
                if(hint!=null &&  hint.equals("networkerror")){
                    Message msg = new Message();
                    msg.what = NETWORK_ERROR;
                    mHandler.sendMessage(msg);
                }
                else{
                    Message msg = new Message();
                    msg.what = GET_GAME_INFO_ERROR;
                    mHandler.sendMessage(msg);
                }  
            }
        });
    }
}
