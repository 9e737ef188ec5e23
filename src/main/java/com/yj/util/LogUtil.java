/*
 * Thin logcat wrappers at two levels. i, w and e are controlled by the public, writable LOG flag.
 * ii, ww, ee and dd are controlled by the debug-mode flag read once from app data. Every method
 * skips the call when tag or msg is null.
 */
package com.yj.util;

import android.util.Log;

import com.yj.common.appData.AppDataFactory;

public class LogUtil {
	public static boolean LOG = true;
	/**
	 * Read once when the class initialises, so a later change to debug mode has no effect on the
	 * double-letter methods.
	 */
	private static boolean isDebugModel = AppDataFactory.getAppData().isDebugMode();
	public static void i(String tag, String msg) {
		if (LOG) {
			if (tag != null && msg != null) {
				Log.i(tag, msg);
			}
		}
    }
	
	public static void w(String tag, String msg) {
		if (LOG) {
			if (tag != null && msg != null) {
				Log.w(tag, msg);
			}
		}
    }
	
	public static void e(String tag, String msg, Throwable e) {
		if (LOG) {
			if (tag != null && msg != null) {
				Log.e(tag, msg, e);
			}
		}
    }
	
	
	
	/************   调试专用    ************/
	
	
	/*****
	 * 仅在调试模式下输出log
	 * @param tag
	 * @param msg
	 */
	public static void ii(String tag, String msg) {
		if (isDebugModel) {
			if (tag != null && msg != null) {
				Log.i(tag, msg);
			}
		}
    }
	
	public static void ww(String tag, String msg) {
		if (isDebugModel) {
			if (tag != null && msg != null) {
				Log.w(tag, msg);
			}
		}
    }
	
	public static void ee(String tag, String msg, Throwable e) {
		if (isDebugModel) {
			if (tag != null && msg != null) {
				Log.e(tag, msg, e);
			}
		}
    }
	
	/**** 调试 *******/
	
	public static void dd(String tag, String msg) {
		if (isDebugModel) {
			if (tag != null && msg != null) {
				// dd writes at error priority, not debug priority.
				Log.e(tag, msg);
			}
		}
    }
}
