/*
 * Holds static chat settings: the user name and avatar keys, plus an app id, client key and
 * user-info URL, each picked by whether APPDataBridge reports debug mode.
 */
package com.yj.chat;

import com.yj.chat.imbase.APPDataBridge;

public class IMConstants
{

	public static String USER_NAME_KEY = "uName";
	
	public static String USER_AVATAR_KEY = "uAvatar";
	/**
	 * Chosen once, when the class is first loaded; unlike getUpdateUserInfoURL, which checks debug
	 * mode on every call.
	 */
	public static String LEAN_APPID = APPDataBridge.isDebugMode() ? "YOUR_DEBUG_APP_ID"
			: "YOUR_RELEASE_APP_ID";
	public static String LEAN_CLIENT_KEY = APPDataBridge.isDebugMode() ? "YOUR_DEBUG_CLIENT_KEY"
			: "YOUR_RELEASE_CLIENT_KEY";

	public static String getUpdateUserInfoURL()
	{
		return APPDataBridge.isDebugMode() ? "http://api-debug.example/api/user/get_avatar_name_path"
				: "http://api.example/api/user/get_avatar_name_path";
	}

}
