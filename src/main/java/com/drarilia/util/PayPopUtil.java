package com.drarilia.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.R;

/**
 * 支付结果弹窗 (layout alipay_pop): an icon, a title and a detail over the screen. Closing it closes
 * the screen too when show was given an ActivityClose.
 */
public class PayPopUtil {

	public interface ActivityClose {
		void closeSelf();
	}

	private PopupWindow pop;
	private ImageView alipay_pop_iv;
	private TextView alipay_pop_title;
	private TextView alipay_pop_detail;
	private View alipay_pop_close;

	private PayPopUtil(Activity activity, View root) {
		View view = LayoutInflater.from(activity).inflate(R.layout.alipay_pop, (ViewGroup) root, false);
		alipay_pop_iv = (ImageView) view.findViewById(R.id.alipay_pop_iv);
		alipay_pop_title = (TextView) view.findViewById(R.id.alipay_pop_title);
		alipay_pop_detail = (TextView) view.findViewById(R.id.alipay_pop_detail);
		alipay_pop_close = view.findViewById(R.id.alipay_pop_close);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public static PayPopUtil getNewInstance(Activity activity, View root) {
		return new PayPopUtil(activity, root);
	}

	/**
	 * closer may be null: then closing leaves the screen open.
	 */
	public void show(Drawable icon, String title, String detail, View parent, final ActivityClose closer) {
		alipay_pop_iv.setImageDrawable(icon);
		alipay_pop_title.setText(title);
		alipay_pop_detail.setText(detail);
		alipay_pop_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if (closer != null) {
					closer.closeSelf();
				}
			}
		});
		pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
