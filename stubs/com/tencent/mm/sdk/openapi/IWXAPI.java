/*
 * Stand-in for the WeChat SDK's IWXAPI: the app's handle on the WeChat app. Made by WXAPIFactory,
 * which describes what the stand-in does. Own code; replaces the real WeChat SDK, which is not in
 * the build.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** false for a request type the stand-in does not know */
	boolean sendReq(BaseReq req);

	/** false when the Intent carries no WeChat response */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
