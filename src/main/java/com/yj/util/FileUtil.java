package com.yj.util;

import java.io.File;

public class FileUtil {

	/** 文件夹不存在时创建 */
	public static boolean isFolderExists(String path) {
		File folder = new File(path);
		return folder.exists() || folder.mkdirs();
	}
}
