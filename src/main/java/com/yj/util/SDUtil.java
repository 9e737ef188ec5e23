package com.yj.util;

import android.os.Environment;
import android.os.StatFs;

public class SDUtil {

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** 剩余空间小于10MB */
	public static boolean isSDCardFull() {
		StatFs stat = new StatFs(getSDPath());
		return stat.getAvailableBytes() < 10L * 1024 * 1024;
	}
}
