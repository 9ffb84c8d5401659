/*
 * Collects a real name and an ID card number, checks them locally, and sends them to the server as
 * a real-name registration request. Text watchers give feedback while typing and toggle each
 * field's clear button. The submit button reruns the full checks through checkRealname and
 * checkIdcard, and only then calls startRegister. The request callback posts a message code with
 * an optional text to mHandler, which shows a toast and closes the dialog on success.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.utils.CheckIdNumber;
import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.IPW;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;
import com.belsanex.ganga.usercenter.utils.Utils;

public class RealNameRegisterDialog extends Dialog{
	/**
	 * Codes posted by sendMessagae and switched on in mHandler.
	 */
	protected static final int REALNAME_REGISTER_SUCCESS = 0;
	protected static final int REALNAME_REGISTER_ERROR = 1;
	protected static final int NETWORK_ERROR = 2;
	
	private Context mContext;
	
	private TextView invalidRealName, invalidID;
	private ImageView clearRealName, clearID;
	private EditText realNameInput, idInput;
	
	PacketWriter w = new PacketWriter();
	
	/**
	 * Created along with the dialog, so the toasts and dismiss run on that thread's looper,
	 * whatever thread the request callback uses.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REALNAME_REGISTER_SUCCESS:
				Toast.makeText(mContext, "实名注册成功", Toast.LENGTH_LONG).show();
				dismiss();
				break;
			case REALNAME_REGISTER_ERROR:
				// obj holds the server's text when a reply was parsed, or a fixed failure text
				// when it was not. An empty string falls back to the sf_register_error resource.
				if(!String.valueOf(msg.obj).isEmpty()){
					Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_register_error"), Toast.LENGTH_LONG).show();
				}
				break;

			case NETWORK_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	

	public RealNameRegisterDialog(Context context) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mContext = context;
		// Must come before setContentView, hence its place in the constructor.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(this.getContext(), name);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置显示界面
		View view = View.inflate(this.getContext(), ResourceUtils.getLayoutId(this.getContext(), "belsanex_realname_register"), null);
		
		//实名注册按钮
		view.findViewById(getResourceId("regist_btn")).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
            	//点击实名注册按钮，先检查两个输入框是否符合要求
				String realName = realNameInput.getText().toString();
				String idNumber = idInput.getText().toString();
				LogHelper.log("RealNameRegisterDialog #realName.length="+realName.length()+" #idNumber.length="+idNumber.length());
				String realNameResult = checkRealname(realName);
				String idCardResult = checkIdcard(idNumber);
				// Both checks run, but only one error shows per click: the ID result is displayed
				// only when the name passes.
				if(realNameResult != null){
					invalidRealName.setVisibility(View.VISIBLE);
					invalidRealName.setText(realNameResult);
				}else{
					if(idCardResult != null){
						invalidID.setVisibility(View.VISIBLE);
						invalidID.setText(idCardResult);
					}else{
						startRegister(realName, idNumber);
					}
				}
            }
        });
		
		//实名无效提示
		invalidRealName = (TextView) view.findViewById(getResourceId("invalid_realname"));
		//清除实名按钮
		clearRealName = (ImageView) view.findViewById(getResourceId("clear_realname"));
		clearRealName.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				realNameInput.setText("");
			}
		});
		//实名输入框
		realNameInput = (EditText) view.findViewById(getResourceId("realname_input"));
		realNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clearRealName.setVisibility(View.VISIBLE);
				}else{
					clearRealName.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Editing the name hides the ID clear button, and the ID watcher does the reverse,
				// so the other field's clear button stays hidden while this one is edited.
				clearID.setVisibility(View.INVISIBLE);
				
			}
			
			@Override
			public void afterTextChanged(android.text.Editable s) {
				String realname = s.toString();
				// The name is rechecked on every edit, so its error appears or clears as the user
				// types.
				if(!Utils.isChinese(realname)){
					invalidRealName.setText(ResourceUtils.getString(mContext, "sf_real_name_error"));
					invalidRealName.setVisibility(View.VISIBLE);
				}else{
					invalidRealName.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		//身份证号无效提示
		invalidID = (TextView) view.findViewById(getResourceId("invalid_id"));
		//清除ID按钮
		clearID = (ImageView) view.findViewById(getResourceId("clear_id"));
		clearID.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				idInput.setText("");
			}
		});
		//身份证号输入框
		idInput = (EditText) view.findViewById(getResourceId("id_card_input"));
		idInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clearID.setVisibility(View.VISIBLE);
				}else{
					clearID.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				clearRealName.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void afterTextChanged(android.text.Editable s) {
				String idnum = s.toString();
				// While typing, the ID is only checked for emptiness; the full number check runs
				// at submit time.
				if(idnum.isEmpty()){
					invalidID.setText(ResourceUtils.getString(mContext, "sf_id_card_empty"));
					invalidID.setVisibility(View.VISIBLE);
				}else{
					invalidID.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		
		// The view is attached only after every field and listener above is wired up.
		setContentView(view);
	}
	
	/**
	 * Sends two fields in order, real name then ID number. A parsed reply supplies a result byte
	 * and a message, and a result of 0 means success.
	 */
	private void startRegister(final String realname, final String id){
		IPW w = new IPW();
		w.writeUTF8WithLength(realname, 2);
		w.writeUTF8WithLength(id, 2);
		ComReq cq = new ComReq();
        cq.request(mContext, 2, w, UserSysProtocol.REAL_NAME_REG_REQ, UserSysProtocol.REAL_NAME_REG_RESP, new IHttpListener() {
			@Override
			public void response(boolean result, IPR r, String notes) {
				LogHelper.log("RealNameRegisterDialog result="+result);
				// Default text for when no reply could be parsed; when one is parsed, the server's
				// message replaces it.
				String msg = "实名注册失败";
				if(result){
					int regResult = r.readU8();
					msg = r.readUTF8AsStringWithLength(2);
					LogHelper.log("RealNameRegisterDialog #regResult="+regResult+" #msg="+msg);
					if(regResult == 0){
						sendMessagae(REALNAME_REGISTER_SUCCESS, "");
						return ;
					}
				}
				
				// Nonzero results, and failures other than the "networkerror" notes, go to the
				// error case together with msg.
				if(notes != null && notes.equals("networkerror")){
					sendMessagae(NETWORK_ERROR, "");
				}else{
					sendMessagae(REALNAME_REGISTER_ERROR, msg);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The first back press closes the dialog with dismiss and consumes the event, despite
		// setCancelable(false). Repeats and other keys go to the default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			dismiss();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Attaches the text as obj so that mHandler's error branch can show it.
	 */
	private void sendMessagae(int what, String obj){
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	public String checkRealname(String realname){
		 String result = null;
		 // The do-while(false) lets break skip the remaining check once the empty case is found.
		 // The result stays null when the name passes.
		 do {
		     if (realname != null && realname.isEmpty()) {
		         result = ResourceUtils.getString(mContext, "sf_real_name_empty");
		         break;
		     }
         
		         if (!Utils.isChinese(realname)) {
		         result = ResourceUtils.getString(mContext, "sf_real_name_error");
		         }
		 }while (false);
		 return result;
	}
	
	public String checkIdcard(String idnumber){
		String result = null;
	     CheckIdNumber checkIdNumber = new CheckIdNumber(idnumber);
	             
         // An empty number returns the empty message without validating. Any other value is judged
         // by CheckIdNumber.validate, and a null result means it passed.
         do {
             if (idnumber != null && idnumber.isEmpty()) {
                 result = ResourceUtils.getString(mContext, "sf_id_card_empty");
                 break;
             }
                // 检测身份证号是否合法
            if (!checkIdNumber.validate()) {
                result = ResourceUtils.getString(mContext, "sf_id_card_error");
            }
         } while(false);
         
         return result;
	}
}
