/*
 * Static helpers for screens: phone and digit checks, keyboard show and hide, dp conversion, and
 * conversions between Unix seconds held as strings and date text. Several methods only forward to
 * AppUtil, DateUtils, UnitCaseChangeUtil or ChatUtils. The date methods pair up: TimeStamp2Date
 * and getStringToDate are inverses over "yyyy/MM/dd", while getStrTime gives the dashed form that
 * WishListAdapter splits on '-'.
 */
package com.drarilia.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.yj.chat.util.ChatUtils;
import com.yj.util.AppUtil;
import com.yj.util.DateUtils;
import com.yj.util.UnitCaseChangeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonAndroid {

	/** 11位手机号 */
	public static boolean isMobile(String mobile) {
		// matches needs the whole string to fit: a 1, then a digit from 3 to 9, then nine more
		// digits, 11 in all, so a second digit of 2 or a 12-digit string fails, and null gives
		// false.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	public static boolean isNumeric(String str) {
		// An empty string fails, since \d+ needs at least one digit; signs, spaces and decimal
		// points fail too.
		return str != null && str.matches("\\d+");
	}

	public static int dip2px(Context context, int dip) {
		return UnitCaseChangeUtil.dip2px(dip);
	}

	public static void hideKeywordMethod(Activity activity) {
		AppUtil.hideKeywordMethod(activity);
	}

	public static void showKeywordMethod(View view, Context context) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 秒 → "yyyy/MM/dd" */
	public static String TimeStamp2Date(String seconds) {
		// Seconds are multiplied by 1000 for Date's milliseconds; a non-numeric or null string
		// throws NumberFormatException, and the default time zone decides the day.
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(Long.parseLong(seconds) * 1000));
	}

	/** "yyyy/MM/dd" → 秒 */
	public static String getStringToDate(String date) {
		try {
			// Parsing gives local midnight, and dividing by 1000 turns it into seconds, so a round
			// trip through TimeStamp2Date drops the time of day; text that doesn't parse gives ""
			// instead of an exception.
			return new SimpleDateFormat("yyyy/MM/dd").parse(date).getTime() / 1000 + "";
		} catch (ParseException e) {
			return "";
		}
	}

	/** 秒 → "yyyy-MM-dd" */
	public static String getStrTime(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
	}

	public static String getAge(String birthday, String unit) {
		return DateUtils.getAge(birthday, unit);
	}

	/** 距现在多久 */
	public static String computeFromNowStr(long millis) {
		return ChatUtils.computeFromNowStr(millis);
	}
}
