/*
 * Stand-in for the Umeng social SDK's SocializeConfig: the SSO handlers a UMSocialService knows,
 * found again by the request code of their activity result. Own code; replaces the real Umeng
 * social SDK, which is not in the build.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.add(handler);
	}

	/** null when no handler has that request code */
	public UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : ssoHandlers) {
			if (handler.getRequestCode() == requestCode)
				return handler;
		}
		return null;
	}
}
