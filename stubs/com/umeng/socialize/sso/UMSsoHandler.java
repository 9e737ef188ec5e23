/*
 * Stand-in for the Umeng social SDK's UMSsoHandler: sign-in through a platform's own app, whose
 * answer comes back as an activity result that the app forwards to authorizeCallBack. Own code;
 * replaces the real Umeng social SDK, which is not in the build.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/**
	 * No platform app is on the machine, so the stand-in never starts one and no sign-in waits for
	 * an activity result: UMSocialService.doOauthVerify answers by itself. Nothing to finish here.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
