/*
 * Reports touch down, up and cancel on the list row under the finger to an optional listener,
 * while every event still reaches the normal ListView handling. The row found on down is kept in
 * touchView so up or cancel report that same row.
 */
package com.yj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class TouchListview extends ListView {

	View touchView;

	ItemTouchLister listener;

	public interface ItemTouchLister {
		public void onItemTouchUp(View view);

		public void onItemTouchDown(View view);

		public void onItemTouchCancel(View view);
	}


	public void setOnitemTouchListener(ItemTouchLister lister) {
		listener = lister;
	}

	public TouchListview(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x;
		int y;
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			x = (int) ev.getX();
			y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			if (pos != INVALID_POSITION) {
				// getChildAt counts only visible children, so the adapter position is offset by
				// the first visible position, e.g. position 12 with first visible 10 gives child
				// 2.
				int child = pos - getFirstVisiblePosition();
				Log.i("child", child + "");
				touchView = getChildAt(child);
				if (listener != null && touchView != null)
					listener.onItemTouchDown(touchView);
			} else
				return super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null && touchView != null) {
				listener.onItemTouchUp(touchView);
				// Clearing the row means a later up or cancel without a new down reports nothing.
				touchView = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null && touchView != null) {
				listener.onItemTouchCancel(touchView);
				touchView = null;
			}
			break;
		}
		// Scrolling and item clicks still need the event after the listener has been told.
		return super.dispatchTouchEvent(ev);
	}

}
