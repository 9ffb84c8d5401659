/*
 * Plain holder for one registration request. regType starts at 0, which is none of the three type
 * constants, until the caller sets it.
 */
package com.belsanex.ganga.usercenter.info;

/**
 *	注册账号类
 */
public class RegisterInfo {
	public static final int QUICK_REG_TYPE     = 1;//快捷注册
    public static final int USER_NAME_REG_TYPE = 2;//一般注册
    public static final int EMAIL_REG_TYPE     = 3;//邮箱注册

    public String phbNum = "";
    public String email = "";
    // 登录名用户名
    public String userName = "";
    // 密码
    public String password = "";
    
    // 注册方式类型
    public int regType = 0;
    
    
    public RegisterInfo() {
        
    }
	
}
