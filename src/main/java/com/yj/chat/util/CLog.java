package com.yj.chat.util;

import android.util.Log;

/**
 * 聊天模块的日志
 */
public class CLog {
	private static final String TAG = "Chat";

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
