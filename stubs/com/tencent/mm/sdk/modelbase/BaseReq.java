/*
 * Stand-in for the WeChat SDK's BaseReq: a request the app hands to IWXAPI.sendReq. Own code;
 * replaces the real WeChat SDK, which is not in the build.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** copied into the response, so the app can match an answer to its request */
	public String transaction;

	/** one of ConstantsAPI.COMMAND_* */
	public abstract int getType();
}
