/*
 * Converts dp to whole pixels: 10 at density 1.5 gives (int) 15.5 = 15.
 */
package com.yj.util;

public class UnitCaseChangeUtil {

	public static int dip2px(float dip) {
		float scale = AppUtil.getContext().getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
