/*
 * Passes each scroll-position change of this ScrollView on to an optional listener, after the
 * ScrollView's own handling.
 */
package com.yj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll position change to its ScrollViewListener.
 */
public class ListenScrollView extends ScrollView {

	public interface ScrollViewListener {
		public void onScrollChanged(int x, int y, int oldx, int oldy);
	}

	/**
	 * Null until setSListener is called, and the scroll callback then notifies nobody.
	 */
	ScrollViewListener sListener;

	public ListenScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSListener(ScrollViewListener sListener) {
		this.sListener = sListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base handling runs first, and only then is the listener told.
		super.onScrollChanged(l, t, oldl, oldt);
		if (sListener != null) {
			sListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
