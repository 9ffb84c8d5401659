/*
 * Stand-in for the WeChat SDK's callback interface (the old com.tencent.mm.sdk package is not
 * served): what an intent from WeChat is dispatched to.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
