/*
 * Stand-in for the WeChat SDK's request type (the old com.tencent.mm.sdk package is not served).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
