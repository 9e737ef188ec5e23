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

public class SingTitle extends CheckedTextView {
	int basePaddingHight = 4;
	int hPadding;
	String text;
	public SingTitle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Horizontal padding is half the text size in pixels, as TextView resolved it from the XML
		// textSize in any form, a style or the default. For example, 14sp at scaledDensity 2 gives
		// 28px, so 14px on each side.
		hPadding = (int) (getTextSize() + 0.5f)/2;
		setPadding(hPadding, basePaddingHight, hPadding, basePaddingHight);
		setGravity(Gravity.CENTER);
	}
	public SingTitle(Context context) {
		this(context, null);
	}
	
	public SingTitle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		int hig = (getBottom() - getTop());
		String currentColor = Integer.toHexString(getCurrentTextColor());
		String suckerColor = Integer.toHexString(getResources().getColor(R.color.guider_be_guider_singlet_text));
		if(isChecked()) {
			// selected tags get a rounded background whose radius is half the view height
			GradientDrawable gd = (GradientDrawable)getResources().getDrawable(R.drawable.user_tag_selected);
			gd.setGradientType(GradientDrawable.RECTANGLE);
			gd.setCornerRadius(hig/2);
			setBackground(gd);
		} else {
			setBackground(null);
		}
		
       super.draw(canvas);
	}
	
	public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 13sp × 1.5 = 19.5
        // + 0.5 → 20.
        return (int) (spValue * fontScale + 0.5f);
    }
}
