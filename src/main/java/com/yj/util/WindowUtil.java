package com.yj.util;

import android.content.Context;

public class WindowUtil {

	public static int getPhoneWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
