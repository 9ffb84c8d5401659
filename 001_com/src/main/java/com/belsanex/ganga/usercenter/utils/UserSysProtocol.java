/*
 * Integer message-type codes for the user system's requests and responses: registration by email
 * or phone, login and logout, binding, password changes, user info, game service info, and
 * anti-addiction and real-name checks. Most responses are their request plus one, e.g. REG_REQ 0x8
 * and REG_RESP 0x9. LOGOUT_RESP 0x24 sits apart from LOGOUT_REQ 0x14, and LOGIN_RESP,
 * OTHER_DEVICE_NOTIFY, DEVICE_INFO and BASE_INFO have no partner here.
 */
package com.belsanex.ganga.usercenter.utils;

public class UserSysProtocol {

    /**
     * The fields are static but not final, so they are not compile-time constants and cannot serve
     * as switch case labels.
     */
    public static int QUICK_REG_REQ = 0x1;// 快速注册请求
    public static int QUICK_REG_RESP = 0x2;
    public static int BIND_EMAIL_REQ = 0x3;// 绑定邮箱请求
    public static int BIND_EMAIL_RESP = 0x4;
    public static int LOGIN_RESP = 0x5;
    public static int EMAIL_VERIF_CODE_REQ = 0x6;// 邮箱验证码请求
    public static int EMAIL_VERIF_CODE_RESP = 0x7;
    public static int REG_REQ = 0x8;
    public static int REG_RESP = 0x9;
    /**
     * The codes jump from 0x9 to 0x10, so 0xA through 0xF are unused.
     */
    public static int FORGET_PASSWORD_REQ = 0x10;// 忘记密码
    public static int FORGET_PASSWORD_RESP = 0x11;
    public static int LOGIN_REQ = 0x12;
    public static int AUTO_LOGIN_REQ = 0x13;
    public static int LOGOUT_REQ = 0x14;
    public static int LOGOUT_RESP = 0x24;
    public static int OTHER_DEVICE_NOTIFY = 0x15;
    public static int DEVICE_INFO = 0x16;// 设备信息
    public static int BASE_INFO = 0x17;// 基础信息

    public static int GET_USER_INFO_REQ = 0x18;
    public static int GET_USER_INFO_RESP = 0x19;
    public static int UPDATE_USER_INFO_REQ = 0x20;
    public static int UPDATE_USER_INFO_RESP = 0x21;
    public static int UPDATE_PASSWORD_REQ = 0x22;
    public static int UPDATE_PASSWORD_RESP = 0x23;
    public static int UNBIND_REQ = 0x25;
    public static int UNBIND_RESP = 0x26;
    public static int THIRD_LOGIN_REQ = 0x27;
    public static int THIRD_LOGIN_RESP = 0x28;
    public static int PHONE_REG_REQ = 0x29;// 手机注册请求
    public static int PHONE_REG_RESP = 0x2A;
    public static int PHONE_REG_CHECK_REQ = 0x2B;// 手机注册验证请求
    public static int PHONE_REG_CHECK_RESP = 0x2C;
    public static int BIND_PHONE_REQ = 0x2D;// 绑定手机请求
    public static int BIND_PHONE_RESP = 0x2E;
    public static int BIND_PHONE_CHECK_REQ = 0x2F;// 绑定手机验证请求
    public static int BIND_PHONE_CHECK_RESP = 0x30;
    public static int PHONE_FORGET_PASSWORD_REQ = 0x31;// 发送短信验证码请求
    public static int PHONE_FORGET_PASSWORD_RESP = 0x32;
    public static int PHONE_FORGET_PASSWORD_CHECK_REQ = 0x33;// 忘记密码验证请求
    public static int PHONE_FORGET_PASSWORD_CHECK_RESP = 0x34;
    public static int GET_BIND_STATE_REQ = 0x35;
    public static int GET_BIND_STATE_RESP = 0x36;
    public static int PHONE_UPDATE_PASSWORD_REQ = 0x37;// 更新密码
    public static int PHONE_UPDATE_PASSWORD_RESP = 0x38;
    public static int GET_GAME_SERVICE_INFO_REQ = 0x39;
    public static int GET_GAME_SERVICE_INFO_RESP = 0x3A;
    
    /**
     * The codes 0x3B through 0x3E fall between the game-service pair and this pair and are unused.
     */
    public static int ANTI_ADDICTION_QUERY_REQ = 0x3F;//防沉迷查询请求
    public static int ANTI_ADDICTION_QUERY_RESP = 0x40;
    public static int REAL_NAME_REG_REQ = 0x41;
    public static int REAL_NAME_REG_RESP = 0x42;
    
}
