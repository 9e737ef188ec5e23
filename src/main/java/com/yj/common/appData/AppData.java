package com.yj.common.appData;

import android.content.Context;

/**
 * What the IM and image code need to know of the app.
 */
public interface AppData {

	Context getContext();

	/** IM 用户ID */
	String getUserUniqueKey();

	String getUserName();

	String getAvatarURL();

	int getScreenWidth();

	boolean isDebugMode();

	String getAppName();
}
