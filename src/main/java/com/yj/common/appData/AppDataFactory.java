package com.yj.common.appData;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.drarilia.common.GlobalData;
import com.drarilia.sp.UserSPManager;
import com.yj.util.AppUtil;

/**
 * The app's data for the IM and image code: the login user from UserSPManager, whose IM id is
 * u_access_id.
 */
public class AppDataFactory {

	private static final AppData appData = new AppData() {

		@Override
		public Context getContext() {
			return AppUtil.getContext();
		}

		@Override
		public String getUserUniqueKey() {
			return UserSPManager.getVlaueByKey(UserSPManager.ACCESSID);
		}

		@Override
		public String getUserName() {
			return UserSPManager.getVlaueByKey(UserSPManager.UNAME);
		}

		@Override
		public String getAvatarURL() {
			return UserSPManager.getVlaueByKey(UserSPManager.AVATARKEY);
		}

		@Override
		public int getScreenWidth() {
			return GlobalData.SCREEN_WIDTH;
		}

		@Override
		public boolean isDebugMode() {
			return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}

		@Override
		public String getAppName() {
			return getContext().getPackageName();
		}
	};

	public static AppData getAppData() {
		return appData;
	}
}
