package com.drarilia.common;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the one app context that AppUtil.getContext(), GlobalData.mContext and
 * AppDataFactory.getAppData().getContext() hand out, and the list of open activities.
 */
public class AppSingleton extends Application {

	private static AppSingleton instance;
	public static boolean isForeceground = false;
	public List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	public static AppSingleton getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		GlobalData.mContext = this;
	}
}
