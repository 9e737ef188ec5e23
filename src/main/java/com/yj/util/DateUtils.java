package com.yj.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	private static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
			"NOV", "DEC" };

	private static Calendar calendar(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	/** 邮戳上的月份 */
	public static String getMonth(Long millis) {
		return MONTHS[calendar(millis).get(Calendar.MONTH)];
	}

	public static int getYeak(Long millis) {
		return calendar(millis).get(Calendar.YEAR);
	}

	public static int getDayForMonth(Long millis) {
		return calendar(millis).get(Calendar.DAY_OF_MONTH);
	}

	public static int getIntYear(long millis) {
		return calendar(millis).get(Calendar.YEAR);
	}

	/** "yyyy/MM/dd" → 年龄 + 单位 */
	public static String getAge(String birthday, String unit) {
		String[] ymd = birthday.split("/");
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
		int month = now.get(Calendar.MONTH) + 1;
		if (month < Integer.parseInt(ymd[1])
				|| (month == Integer.parseInt(ymd[1]) && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(ymd[2])))
			age--;
		return age + unit;
	}

	public static String formatDateTimeNosecend(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
