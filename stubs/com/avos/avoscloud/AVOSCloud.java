// Stand-in for the LeanCloud SDK entry point (com.avos.avoscloud.AVOSCloud): it replaces the LeanCloud
// IM SDK, whose server can't be had; the IM runs inside this process (see im.v2.AVIMClient).
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	static Context applicationContext;
	static String applicationId;
	static String clientKey;

	/**
	 * Records the application and its keys. Nothing is checked: the in-process IM needs no account.
	 */
	public static void initialize(Context context, String appId, String key) {
		applicationContext = context == null ? null : context.getApplicationContext();
		applicationId = appId;
		clientKey = key;
	}
}
