/*
 * Checkable tag chip: the constructor sets padding from the text size and centres the text. On
 * every draw it picks a rounded background and a text colour from the checked state, with the
 * corner radius set to half the view's height, so the ends are semicircles.
 */
package com.drarilia.ui.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckedTextView;

import com.drarilia.R;

public class UserSingTitle extends CheckedTextView {
	/**
	 * Vertical padding in raw pixels, not scaled by density.
	 */
	int basePaddingHight = 6;
	int hPadding;
	String text;

	public UserSingTitle(Context context) {
		this(context, null);
	}

	public UserSingTitle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserSingTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Horizontal padding is half the text size in pixels, as TextView resolved it from the XML
		// textSize in any form, a style or the default. 14 sp at scaledDensity 2.0 gives 28 px, so
		// 14 px on each side.
		hPadding = (int) (getTextSize() + 0.5f) / 2;
		setPadding(hPadding, basePaddingHight, hPadding, basePaddingHight);
		setGravity(Gravity.CENTER);
	}

	@Override
	@SuppressLint("NewApi")
	public void draw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// Current view height; half of it becomes the corner radius below.
		int hig = getBottom() - getTop();
		String color1 = Integer.toHexString(getCurrentTextColor());
		String textcolor = Integer.toHexString(getResources().getColor(
				R.color.guider_be_guider_singlet_text));
		// 选中与未选中使用不同的圆角背景和文字颜色
		if (isChecked()) {
			// Selected state uses the blue drawable with white text; unselected uses the
			// userindextag drawable with grey text.
			GradientDrawable gd = (GradientDrawable) getResources().getDrawable(
					R.drawable.user_tag_selecte_blue);
			gd.setGradientType(GradientDrawable.RECTANGLE);
			gd.setCornerRadius(hig / 2);
			setBackground(gd);
			// Background and text colour are reset on each draw, so they follow setChecked changes
			// without a state-list resource.
			setTextColor(getResources().getColor(R.color.common_white));
		} else {
			GradientDrawable gd = (GradientDrawable) getResources().getDrawable(
					R.drawable.userindextag);
			gd.setGradientType(GradientDrawable.RECTANGLE);
			gd.setCornerRadius(hig / 2);
			setBackground(gd);
			setTextColor(getResources().getColor(R.color.common_75767a));
		}

		super.draw(canvas);
	}

	/**
	 * Converts sp to pixels, rounded to nearest: 14 sp at scaledDensity 3.0 gives 42.5, which
	 * becomes 42.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
