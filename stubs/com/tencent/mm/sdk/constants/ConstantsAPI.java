/*
 * Stand-in for the WeChat SDK (libammsdk) class of the same name: the command types a request or
 * response carries. Own code, written from the app's callers; replaces the real WeChat SDK, which is
 * not in the build.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	/** SendAuth: sign in with WeChat */
	public static final int COMMAND_SENDAUTH = 1;
	/** SendMessageToWX: share to a chat or to Moments */
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	/** PayReq: WeChat Pay */
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
