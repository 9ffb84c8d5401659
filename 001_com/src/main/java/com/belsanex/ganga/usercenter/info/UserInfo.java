/*
 * Holds the current user's session and profile in static fields shared across the process, with
 * plain getters and setters. AcessInfo loads and saves the uuid, user id, extend, user name and
 * session id from here. The other fields, the password among them, live only in memory. initUUID
 * and resetUUID keep the uuid tied to the registration flag.
 */
package com.belsanex.ganga.usercenter.info;

import com.belsanex.ganga.usercenter.utils.Utils;

/**
 * 用户信息管理类
 */
public class UserInfo {
    
    public static final int LOGIN_TYPE_YIJIE       = 0;
    public static final int LOGIN_TYPE_LIEBAO      = 1;
    public static final int LOGIN_TYPE_MIGU        = 2;
    public static final int LOGIN_TYPE_HAOSHIJIE   = 3;
    public static final int LOGIN_TYPE_FEIXIANGTIAN = 4;

	/**
	 * An empty session id and a 0 user id mean no user is held. The nick name, email and phone
	 * number stay null until set.
	 */
	private static String mSessionId = "";
	// 当前游戏用户平台唯一ID
	private static long mUserId  = 0; 
	// 当前用户设备的UUID(*号码不唯一)
	private static String mUUId = null;
	// 当前用户是否为新注册
	private static boolean isRegister = false;
	// 用户昵称
	private static String mNickName;
	// 用户注册状态
	private static int mRegState;
	// 用户性别
	private static int mGender;
	// 用户年龄
	private static int mAge;
	// 用户邮箱
	private static String mEmail;
	// 用户电话号码
	private static String mPhoneNum;
	//注册类型
    private static int mRegType;
	// 登录类型
	private static int mLoginType = LOGIN_TYPE_YIJIE;
	
	// 扩展属性
	private static String mExtend = "";
	
	private static String mUserName = "";
	
	private static String mPassword = "";
	
	
	/**
	 * Runs only when no uuid is held: it makes one from a random int, so -12345 becomes "-12345",
	 * and marks the user as newly registered. An existing or loaded uuid is left alone, and so is
	 * the flag.
	 */
	public static void initUUID()
	{
		if( mUUId == null )
		{
			mUUId  = String.valueOf(Utils.getRandom().nextInt());
			isRegister = true;
		}
	}
	
	/**
	 * Clears the uuid and the flag together, so the next initUUID makes a fresh uuid.
	 */
	public static void resetUUID()
	{
		mUUId = null;
		isRegister = false;
	}
	
	public static int getUserAge() {
		return mAge;
	}
	
	public static int getUserGender() {
		return mGender;
	}
	
	public static String getNickName() {
		return mNickName;
		
	}
	
	public static String getSessionId() {
		return mSessionId;
	}

	public static long getUserId() {
		return mUserId;
	}
	
	public static String getUUId() {
		return mUUId;
	}

	public static boolean getRegisterFlag() {
		return isRegister;
	}
	
	public static void setRegisterFlag(boolean flag) {
		isRegister = flag;
	}

	public static void setUserName(final String userName) {
	    mUserName = userName;
	}
	
	public static String getUserName() {
        return mUserName;
	}
	
	public static void setPassword(final String password) {
        mPassword = password;
	}
	
	public static String getPassword() {
        return mPassword;
	}
	
	public static void setSessionId(final String sessionId) {
        mSessionId = sessionId;
	}
	
	public static void setUserId(long userId) {
		mUserId = userId;
	}
	
	public static void setNickName(final String nickName) {
		mNickName = nickName;
	}
	
	public static void setRegState(final int regState) {
		mRegState = regState;
	}
	
	public static int getRegState() {
		return mRegState;
	}

	/**
	 * Stores the value read back by getUserGender.
	 */
	public static void setSex(final int sex) {
		mGender = sex;
	}
	
	public static void setAge(int age) {
		mAge = age;
	}

	/**
	 * Sets the uuid without touching the register flag, unlike initUUID.
	 */
	public static void setUUId(final String uuid) {
		mUUId = uuid;
	}
	
	public static void setEmail(final String email) {
		mEmail = email;
	}
	
	public static String getEmail() {
		return mEmail;
	}
	
	public static void setPhoneNum(final String num) {
		mPhoneNum = num;
	}

	public static String getPhoneNum() {
		return mPhoneNum;
	}
	
	public static void setRegType(final int regtype) {
	    mRegType = regtype;
	}

	public static int getRegType() {
		return mRegType;
	}
	
	public static int getLoginType()
	{
		return mLoginType;
	}
	
	/**
	 * The LOGIN_TYPE_ constants are the expected values, but no range check is made.
	 */
	public static void setLoginType( int type )
	{
		mLoginType = type;
	}
	
	public static void setExtend( final String ext )
	{
		mExtend = ext;
	}
	
	public static String getExtend()
	{
		return mExtend;
	}
}
