package com.yj.chat.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatUtils {

	/**
	 * 距现在多久，如"刚刚"、"5分钟前"；一个月以上显示日期
	 * 
	 * @param millis
	 *            毫秒
	 */
	public static String computeFromNowStr(long millis) {
		long diff = (System.currentTimeMillis() - millis) / 1000;
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		}
		if (diff < 24 * 60 * 60) {
			return diff / (60 * 60) + "小时前";
		}
		if (diff < 30 * 24 * 60 * 60) {
			return diff / (24 * 60 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}
}
