/*
 * Stand-in for the Umeng social SDK's SinaSsoHandler: the Sina Weibo SSO handler. Own code;
 * replaces the real Umeng social SDK, which is not in the build.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	/** the stand-in's own request code for the Weibo app's activity result */
	static final int REQUEST_CODE = 5001;

	public SinaSsoHandler() {
		super(REQUEST_CODE);
	}
}
