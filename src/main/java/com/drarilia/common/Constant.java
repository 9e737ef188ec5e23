/*
 * Temporary-file folder under the SD path; the static block makes sure the folder exists.
 */
package com.drarilia.common;

import com.yj.util.FileUtil;
import com.yj.util.SDUtil;

public class Constant {
	/** 临时文件目录 */
	public static final String SDCARD_PATH_TEMP = SDUtil.getSDPath() + "/drarilia/temp";

	static {
		FileUtil.isFolderExists(SDCARD_PATH_TEMP);
	}
}
