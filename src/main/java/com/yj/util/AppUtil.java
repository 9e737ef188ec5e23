package com.yj.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.drarilia.common.AppSingleton;

import java.lang.ref.WeakReference;

public class AppUtil {

	public static Context getContext() {
		return AppSingleton.getInstance();
	}

	/** 关闭键盘 */
	public static void hideKeywordMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 关闭所有打开的界面 */
	public static void KillUnusedActivity() {
		for (WeakReference<Activity> ref : AppSingleton.getInstance().activityList) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing())
				activity.finish();
		}
		AppSingleton.getInstance().activityList.clear();
	}
}
