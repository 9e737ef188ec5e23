/*
 * Appends timestamped lines and exception stack traces to a log file on external storage, but only
 * while app data reports debug mode. The folder path comes from SDUtil and the app name, and the
 * file path is computed once when the class loads.
 */
package com.yj.util;

import com.yj.common.appData.AppDataFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {
	private static String cacheDir = SDUtil.getSDPath();
	private static String cacheFolder = cacheDir + "/"
			+ AppDataFactory.getAppData().getAppName();
	private static String cacheFileName = cacheFolder +"/"+ "com.yj.debug.log";
	private static File logFileName = new File(cacheFileName);
	
	/******
	 * 调试输出log到sd卡中
	 * @param log
	 */
	public static void e(String log) {
		// The folder check runs before the debug test, so it happens on every call, even when
		// nothing is written.
		FileUtil.isFolderExists(cacheFolder);
		if(AppDataFactory.getAppData().isDebugMode()){
		try {
			// true opens the file in append mode. The writer is closed within the same call, so no
			// file handle is kept between calls.
			FileWriter fw = new FileWriter(logFileName, true);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fw.append(sdf.format(new Date()) + " : " + log + "\n");
			fw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}}
	}
	
	public static void e(Exception e) {
		FileUtil.isFolderExists(cacheFolder);
		if(AppDataFactory.getAppData().isDebugMode()){
			try {
			// Appends, as e(String) does.
			PrintWriter pw = new PrintWriter(new FileWriter(logFileName, true));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			pw.append(sdf.format(new Date()) + " 发生异常:" + "\n");
			// The stack trace goes through the same writer, directly under its timestamped header
			// line.
			e.printStackTrace(pw);
			pw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}}
	}
}
