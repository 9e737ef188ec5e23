package com.drarilia.util;

import com.drarilia.sp.UserSPManager;

public class UserUtil {

	/** 当前登录用户ID, "" when nobody is logged in */
	public static String getLoginUID() {
		return UserSPManager.getVlaueByKey(UserSPManager.UID);
	}

	/** 已登录 */
	public static boolean isRegister() {
		return !"".equals(getLoginUID());
	}
}
