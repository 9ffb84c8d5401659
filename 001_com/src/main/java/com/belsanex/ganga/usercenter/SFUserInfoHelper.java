/*
 * Keeps two copies of the signed-in user's profile: userInfo, the state the server last confirmed,
 * and updateUserInfo, the pending edits made through the modify and modity setters. getUserInfo
 * fills both copies from a server reply. UploadInfo sends nickname, age and gender only when
 * isInfoChanged finds that the copies differ, and on success copies the edits into userInfo and
 * pushes them to the static UserInfo fields. The bind, unbind and password calls each send one
 * request through ComReq and answer through SynListener with a flag plus a status string or JSON
 * text. All of this state sits in one lazily created instance, so methods that read userInfo need
 * a successful getUserInfo first.
 */
package com.belsanex.ganga.usercenter;

import android.app.Activity;
import android.content.Context;

import com.belsanex.ganga.usercenter.chunk.CheckPhoneBuilder;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.ComReq;
import com.belsanex.ganga.usercenter.utils.IHttpListener;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.IPW;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.MD5Util;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SFUserInfoHelper {
	
	/**
	 * Key for the SMS channel string in the JSON that bindPhone reports; PHONE_CODES_KEY is the
	 * key for the codes string.
	 */
	public static final String SMS_CHANNEL_KEY = "smschannel";
	public static final String PHONE_CODES_KEY = "codes";
	
	/**
	 * Holds one profile snapshot. Strings start empty and numbers start at zero, so a fresh object
	 * differs from any fetched profile that has a non-empty field.
	 */
	class UserHelperInfo
	{
		public String nickName = "";
		public int userGender = 0;
		public int userAge = 0;
		public int regState = 0;
		public String Email = "";
		public String phoneNum = "";
		public String userName = "";
		public int regType = 0;
		
		public UserHelperInfo() {
		}
		
		/**
		 * Copies every field through synDate, giving an independent snapshot with the same values.
		 */
		public UserHelperInfo(UserHelperInfo obj)
		{
			synDate(obj);
		}
		
		public UserHelperInfo(String uNickName,int age,int gender,int mailSt,String Email,String phone,String username, int regtype)
		{
			nickName = uNickName;
			userAge = age;
			userGender = gender;
			regState = mailSt;
			this.Email = Email;
			phoneNum = phone;
			userName = username;
			regType = regtype;
		}
		
		/**
		 * Copies all eight fields from info into this object; the helper uses it both to seed
		 * pending edits from the confirmed copy and to promote edits back.
		 */
		public void synDate(UserHelperInfo info) 
		{
			nickName = info.nickName;
			userAge = info.userAge;
			userGender = info.userGender;
			regState = info.regState;
			Email = info.Email;
			phoneNum = info.phoneNum;
			userName = info.userName;
			regType = info.regType;
		}
		
		public void reset()
		{
			nickName = "";
			userGender = 0;
			userAge = 0;
			regState = 0;
			Email = "";
			phoneNum = "";
			userName = "";
			regType = 0;
		}
		
		/**
		 * Returns true only when all eight fields match; isInfoChanged uses it to decide whether
		 * an upload is needed. This method takes a UserHelperInfo, so it overloads Object.equals
		 * rather than overriding it.
		 */
		public boolean equals(UserHelperInfo o)
		{
			return nickName.equals(o.nickName) && userAge == o.userAge && userGender == o.userGender && 
					regState == o.regState && Email.equals(o.Email) && phoneNum.equals(o.phoneNum) &&
					userName.equals(o.userName) && regType == o.regType;
		}
	}

    /**
     * Server-confirmed profile; stays null until the first successful getUserInfo reply.
     */
    private UserHelperInfo userInfo = null;
    /**
     * Pending edits; reseeded from userInfo after each fetch and changed only by the setters
     * below.
     */
    private UserHelperInfo updateUserInfo = new UserHelperInfo();
    
    private static SFUserInfoHelper instance = null;
    
    /**
     * Creates the shared helper on first use and returns that same object afterwards, so every
     * caller reads and edits the same two profile copies.
     */
    public static SFUserInfoHelper instance()
    {
    	if(instance == null)
    		instance = new SFUserInfoHelper();
    	
    	return instance;
    }

    /**
     * ret reports success; obj carries a short status string or JSON text, whose values depend on
     * the method that calls it.
     */
    public interface SynListener
    {
        public void RequestResult(boolean ret, Object obj);
    }
    
    /**
     * Reports success at once, with no request, when nothing differs; this includes the case where
     * userInfo is still null.
     */
    public void UploadInfo(final Activity activity, final SynListener ls)
    {
        if(isInfoChanged() == false)
        {
            if(ls != null)
                ls.RequestResult(true, "success");
        }
        else
        {
            // The body carries only nickname, age and gender in that order, so pending email,
            // phone or bind-state edits are not uploaded by this method.
            IPW w = new IPW();
            w.writeUTF8WithLength(this.updateUserInfo.nickName, 2);
            w.writeU8(this.updateUserInfo.userAge);
            w.writeU8(this.updateUserInfo.userGender);
            ComReq cq = new ComReq();
            cq.request(activity, 2, w, UserSysProtocol.UPDATE_USER_INFO_REQ, UserSysProtocol.UPDATE_USER_INFO_RESP, new IHttpListener() {

                @Override
                public void response(boolean result, IPR r, String notes) {
                    if(result)
                    {
                        // The first reply byte is the status: 0 promotes the edits, 2 is passed on
                        // as "2", and any other value falls through to "1" unless notes is
                        // "networkerror".
                        int requestResult = r.readU8();
                        if(requestResult == 0)
                        {
                           
                            // Promotes the uploaded edits to the confirmed copy, then mirrors them
                            // into the static UserInfo fields.
                            userInfo.synDate(updateUserInfo);
                            updateStaticUserInfo();

                            if(ls != null)
                                ls.RequestResult(true, "success");

                            return;
                        }
                        else if(requestResult == 2)
                        {
                            if(ls != null)
                                ls.RequestResult(false, "2");

                            return;
                        }
                    }

                    if(ls != null)
                    {
                    	if (notes.equals("networkerror"))
                        	ls.RequestResult(false, "networkerror");
                    	else
                    		ls.RequestResult(false, "1");
                    }
                }
            });
        }
    }
    
    public void getUserInfo(final Activity activity, final SynListener ls)
    {
        IPW w = new IPW();
        // The body is just the fixed text "getUserInfo"; the reply carries the whole profile.
        w.writeUTF8WithLength("getUserInfo", 2);
        final ComReq cq = new ComReq();
        cq.request(activity, 2, w, UserSysProtocol.GET_USER_INFO_REQ, UserSysProtocol.GET_USER_INFO_RESP, new IHttpListener() {
            @Override
            public void response(boolean result, IPR r, String notes) {
                if(result)
                {
                    int requestResult = r.readU8();
                    if(requestResult == 0)
                    {
                        // Fields must be read in exactly this order: nickname, age, gender, a
                        // 16-bit bind state, email, username, 16-bit regtype, phone and
                        // third-party name.
                        String nickName = r.readUTF8AsStringWithLength(2);
                        int age = r.readU8();
                        int gender = r.readU8();
                        int bindState = r.readU16();
                        String Email = r.readUTF8AsStringWithLength(2);
                        String username = r.readUTF8AsStringWithLength(2);
                        int regtype = r.readU16();
                        String phoneNum = r.readUTF8AsStringWithLength(2);
                        String thireUserName = r.readUTF8AsStringWithLength(2);
                        
                        LogHelper.log("getUserInfo: #username=" + username
                        		+ "#thireUserName=" + thireUserName
                        		+ " #phonenum=" + phoneNum
                        		+ " #Email=" + Email);
                        
                        AndroidUtils.log("getUserInfo: #username=" + username
                        		+ " #phonenum=" + phoneNum
                        		+ " #Email=" + Email);
                        
                        // third-party logins show the third-party name when one is given
                        if(UserInfo.getLoginType() != UserInfo.LOGIN_TYPE_YIJIE && thireUserName != null && thireUserName.isEmpty() == false)
                        	userInfo = new UserHelperInfo(nickName, age, gender, bindState, Email, phoneNum, thireUserName, regtype);
                        else
                        	userInfo = new UserHelperInfo(nickName, age, gender, bindState, Email, phoneNum, username, regtype);
                        
                        // Seeds the pending copy from the fresh profile, so isInfoChanged returns
                        // false until a setter changes something.
                        updateUserInfo.synDate(userInfo);
                        updateStaticUserInfo();
                        if(ls != null)
                        {
                        	ls.RequestResult(true, "");
                        	return;
                        }
                    }
                }

                // Reached when the request failed, when the status was not 0, or when ls is null;
                // a failure reports "failed" unless notes is "networkerror".
                if(ls != null)
                {
                	if (notes.equals("networkerror"))
                    	ls.RequestResult(false, "networkerror");
                	else
                		ls.RequestResult(false, "failed");
                }
            }
        });
    }
    
    public void resetUpdateInfo()
    {
    	// Throws away pending edits by copying the confirmed profile back over them; userInfo must
    	// already be set.
    	updateUserInfo.synDate(userInfo);
    }
    
    public void modifyUserGender(int gender)
    {
        // The setters change only the pending copy; nothing reaches the server until UploadInfo
        // runs.
        updateUserInfo.userGender = gender;
    }
    
    public void modifyUserAge(int age)
    {
        updateUserInfo.userAge = age;
    }
    
    public void modifyUserNickname(String nname)
    {
        updateUserInfo.nickName = nname;
    }
    
    public void modifyUserPassword(Context context,final String oldpw, final String newpw, final SynListener ls)
    {
        IPW w = new IPW();
        // Both passwords are sent as MD5Util hashes, old one first; on status 0 the plain new
        // password is stored through UserInfo.setPassword.
        w.writeUTF8WithLength(MD5Util.MD5(oldpw), 2);
        w.writeUTF8WithLength(MD5Util.MD5(newpw), 2);
        ComReq cq = new ComReq();
        cq.request(context, 2, w, UserSysProtocol.UPDATE_PASSWORD_REQ, UserSysProtocol.UPDATE_PASSWORD_RESP, new IHttpListener() {
            
            @Override
            public void response(boolean result, IPR r, String notes) {
                if(result)
                {
                    int requestResult = r.readU8();
                    if(requestResult == 0)
                    {
                        UserInfo.setPassword(newpw);
                        if(ls != null)
                            ls.RequestResult(true, "success");
                        return;
                    }
                    else if(requestResult == 2)
                    {
                        // Status 2 is reported as "initpasswd"; any other non-zero status becomes
                        // "failed".
                        if(ls != null)
                            ls.RequestResult(false, "initpasswd");
                        return;
                    }
                }
                
                if(ls != null)
                {
                	if (notes.equals("networkerror"))
                    	ls.RequestResult(false, "networkerror");
                	else
                		ls.RequestResult(false, "failed");
                }
            }
        });
    }
    
    public void updateStaticUserInfo()
    {
        // Mirrors the confirmed copy, not the pending one, into the static UserInfo fields;
        // userInfo must be non-null.
        UserInfo.setNickName(userInfo.nickName);
        UserInfo.setRegState(userInfo.regState);
        UserInfo.setSex(userInfo.userGender);
        UserInfo.setAge(userInfo.userAge);
        UserInfo.setEmail(userInfo.Email);
        UserInfo.setPhoneNum(userInfo.phoneNum);
        UserInfo.setUserName(userInfo.userName);
        UserInfo.setRegType(userInfo.regType);
    }

    public void synDate()
    {
        // Promotes pending edits to confirmed locally, with no request and no update of the static
        // UserInfo fields.
        userInfo.synDate(updateUserInfo);
    }
    
    public boolean isInfoChanged()
    {
        // False whenever no profile has been fetched, which lets UploadInfo report success without
        // sending anything.
        return userInfo != null && userInfo.equals(updateUserInfo) == false;
    }
    
    public void bindEmail(final Activity activity, String bindtext,final SynListener ls)
    {
        IPW w = new IPW();
        w.writeUTF8WithLength(bindtext, 2);
        final ComReq cq = new ComReq();
        cq.request(activity, 2, w, UserSysProtocol.BIND_EMAIL_REQ, UserSysProtocol.BIND_EMAIL_RESP, new IHttpListener() {
            
            @Override
            public void response(boolean result, IPR r, String notes) {
                if(result)
                {
                    int requestResult = r.readU8();
                    if(requestResult == 0)
                    {
                        if (ls != null) {
                            // The listener runs before the pending edits are promoted, so during
                            // the callback UserInfo still holds the old values.
                            ls.RequestResult(true, "success");
                        }
                        userInfo.synDate(updateUserInfo);
                        updateStaticUserInfo();
                        return;
                    }
                    else if(requestResult == 2)
                    {
                    	if(ls != null)
                    		ls.RequestResult(false, "bound");
                    	return;
                    }
                }
                
                if(ls != null)
                {
                	if (notes.equals("networkerror"))
                    	ls.RequestResult(false, "networkerror");
                	else
                		ls.RequestResult(false, "failed");
                }
            }
        });
    }
    
    public void bindPhone(final Activity activity, final SynListener ls)
    {
    	LogHelper.log("bindPhone");
    	AndroidUtils.log("SFUserInfoHelper: bindPhone");
    	
        IPW w = new IPW();
        // The request body is a single zero byte.
        w.writeU8(0);
        final ComReq cq = new ComReq();
        cq.request(activity, 2, w, UserSysProtocol.BIND_PHONE_REQ, UserSysProtocol.BIND_PHONE_RESP, new IHttpListener() {
                      
                        @Override
                public void response(boolean result, IPR r, String notes) {
                    if(result)
                    {
                    	int bindResult = r.readU8();
                    	
                    	// The channel and codes strings are read whatever the status is; they are
                    	// used only when the status is 0.
                    	String smschannel = r.readUTF8AsStringWithLength(2);	
                    	String codes = r.readUTF8AsStringWithLength(2);
                    	
                    	LogHelper.log("bindPhone: #result=" + bindResult
                    			+ " #smschannel=" + smschannel
                    			+ " #codes=" + codes);
                    	
                    	AndroidUtils.log("SFUserInfoHelper: bindPhone: #result=" + bindResult
                    			+ " #smschannel=" + smschannel
                    			+ " #codes=" + codes);
                    	
                    	// A success with no listener falls through to the failure block, which
                    	// also checks ls and so does nothing.
                    	if(bindResult == 0 && ls != null) {
                    		JSONObject phoneInfo = new JSONObject();
                    		try {
								phoneInfo.put(SMS_CHANNEL_KEY, smschannel);
								phoneInfo.put(PHONE_CODES_KEY, codes);
							} catch (JSONException e) {
								e.printStackTrace();
							}
                    		
                    		ls.RequestResult(true, phoneInfo.toString());
                    		return;
                    	}
                    }
                    
                    if(ls != null)
                    {
                    	if (notes!=null && notes.equals("networkerror"))
                        	ls.RequestResult(false, "networkerror");
                    	else
                    		ls.RequestResult(false, "failed");
                    }
                }
            });
    }
    
	public synchronized void checkBindPhoneResult(final Activity activity,
			String codes, final SynListener ls) {
		// The instance lock covers only building and submitting this request, not the handling of
		// the reply.
		CheckPhoneBuilder checkBuilder = new CheckPhoneBuilder(UserSysProtocol.BIND_PHONE_CHECK_REQ, codes);
		final ComReq cq = new ComReq();
		cq.request(activity, 2, checkBuilder,
				UserSysProtocol.BIND_PHONE_CHECK_REQ, UserSysProtocol.BIND_PHONE_CHECK_RESP,
				new IHttpListener() {

					@Override
					public void response(boolean result, IPR r, String notes) {
						// Collects phone, code, msg and type. Status 1 gives type success with ret
						// true; 0, 3 and 4 give init, timeout and bound with ret false. Any other
						// status, for example 2, falls through and gets type "fail" while keeping
						// the phone, code and msg already added.
						JSONObject info = new JSONObject();
						if (result && ls != null) {
							int bindresult = r.readU8();
							String errorMsg = r.readUTF8AsStringWithLength(2);
							String phoneNum = r.readUTF8AsStringWithLength(2);
							String code = r.readUTF8AsStringWithLength(2);
							
							LogHelper.log("checkBindPhoneResult: #result=" + bindresult
									+ " #msg=" + errorMsg
									+ " #phoneNum=" + phoneNum
									+ " #code=" + code);
							
							AndroidUtils.log("checkBindPhoneResult: #result=" + bindresult
									+ " #msg=" + errorMsg
									+ " #phoneNum=" + phoneNum
									+ " #code=" + code);
							
							try {
								info.put("phone", phoneNum);
								info.put("code", code);
								info.put("msg", errorMsg);

								if (bindresult == 1) {
									info.put("type", "success");
									ls.RequestResult(true, info.toString());
									return;
								} else if (bindresult == 0) {
									info.put("type", "init");
									ls.RequestResult(false, info.toString());
									return;
								} else if(bindresult == 3) {
									info.put("type", "timeout");
									ls.RequestResult(false, info.toString());
									return;
								} else if(bindresult == 4) {
									info.put("type", "bound");
									ls.RequestResult(false, info.toString());
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						if (ls != null) {
							// For a failed request, info holds only the type key.
							if (notes!=null && notes.equals("networkerror")) {
								try {
									info.put("type", "networkerror");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ls.RequestResult(false, info.toString());
							} else {
								try {
									info.put("type", "fail");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ls.RequestResult(false, info.toString());
							}
						}
					}
				});
	}
    
    public void unbind(final Activity activity,int type,final SynListener ls)
    {
        IPW w = new IPW();
        // The type byte picks what to unbind; the reply holds a status byte and a message string.
        w.writeU8(type);
        final ComReq cq = new ComReq();
        cq.request(activity, 2, w, UserSysProtocol.UNBIND_REQ, UserSysProtocol.UNBIND_RESP, new IHttpListener() {
                      
                        @Override
                public void response(boolean result, IPR r, String notes) {
                    // Stays empty unless a reply was read, so a failed request that is not a
                    // network error reports an empty string.
                    String msg = "";
                    if(result)
                    {
                        int requestResult = r.readU8();
                        msg = r.readUTF8AsStringWithLength(2);
                        
                        if(requestResult == 0)
                        {
                            if (ls != null) {
                                ls.RequestResult(true, "success");
                            }
                            // Promotes pending edits, such as a cleared email or phone set through
                            // the setters, after the listener has been told.
                            userInfo.synDate(updateUserInfo);
                            updateStaticUserInfo();
                            return;
                        }
                    }
                    
                    if(ls != null)
                    {
                    	if (notes.equals("networkerror"))
                        	ls.RequestResult(false, "networkerror");
                    	else
                    		ls.RequestResult(false, msg);
                    }
                }
            });
    }
    
    public void modityEmail(String email)
    {
        // Changes only the pending email; bindEmail or unbind success promotes it, but UploadInfo
        // does not send it.
        this.updateUserInfo.Email = email;
    }
    
    public void modityPhoneNum(String num)
    {
        this.updateUserInfo.phoneNum = num;
    }
    
    public void modityBindState(int state)
    {
        // Stores the bind state in regState of the pending copy, the same field that getUserInfo
        // fills from the reply's 16-bit bind state.
        this.updateUserInfo.regState = state;
    }
    
}
