/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler: what IWXAPI.handleIntent hands a request or a
 * response to. Own code; replaces the real WeChat SDK, which is not in the build.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
