package com.drarilia.common;

import android.app.Activity;
import android.app.Application;

import com.drarilia.im.DDLYIMHandler;
import com.yj.chat.imbase.IMMain;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the one app context that AppUtil.getContext(), GlobalData.mContext and
 * AppDataFactory.getAppData().getContext() hand out, and the list of open activities.
 */
public class AppSingleton extends Application {

	private static AppSingleton instance;
	public static boolean isForeground = false;
	public List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	public static AppSingleton getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		GlobalData.mContext = this;
		// IM start-up: init registers a message handler, so it runs once per process
		if (IMMain.getInstance() == null) {
			IMMain.init(IMMain.LEAN_CLOUD);
			IMMain.getInstance().registerNewMsgHandler(new DDLYIMHandler());
		}
		IMMain.getInstance().login();
	}
}
