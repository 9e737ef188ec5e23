/*
 * Returns the phone width by delegating to SingleTitleLayout.getPhoneWidth with the given context.
 */
package com.yj.util;

import android.content.Context;

import com.drarilia.ui.my.SingleTitleLayout;

public class WindowUtil {

	public static int getPhoneWidth(Context context) {
		return SingleTitleLayout.getPhoneWidth(context);
	}
}
