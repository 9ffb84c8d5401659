/*
 * Stand-in for the WeChat SDK's response type (the old com.tencent.mm.sdk package is not served).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
