/*
 * String keys for the function code and callback id, the login function code, a 20-second wait
 * limit for the login verify code, and login result codes.
 */
package com.belsanex.ganga.core;

public class SFProtocolConstants {
    /** 功能代码 */
    public static final String FUNCTION_CODE = "function_code";
    /** 回调ID */
    public static final String CALLBACK_ID = "callback_id";

    /** 功能--登陆 */
    public static final int FUNCTION_CODE_LOGIN = 1;

    /** 登陆校验码等待最大秒数 */
    public static final int VERIFY_CODE_WAIT_MAX_SECONDS = 20;

    /** 登陆成功 */
    public static final int ERR_CODE_LOGIN_SUCCESS = 0;
    /** 登陆失败 */
    public static final int ERR_CODE_LOGIN_FAILED = 1;
    /** 登陆失败_用户取消 */
    public static final int ERR_CODE_LOGIN_USER_CANCELED = 1;
}
