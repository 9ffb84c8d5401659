/*
 * Stand-in for the WeChat SDK's response type (the old com.tencent.mm.sdk package is not served):
 * errCode 0 means the request succeeded.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
