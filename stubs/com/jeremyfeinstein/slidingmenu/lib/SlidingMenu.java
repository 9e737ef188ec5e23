/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no
 * package registry serves. It replaces that library's SlidingMenu view with a small ViewGroup of
 * its own, written from what this app calls: the menu on the left, as wide as this view less the
 * behind offset, and the content, which moves right by the menu's width while the menu shows.
 * Opening and closing happen at once, without animation, and fire the open/opened and
 * close/closed listeners in that order.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** The menu is on the left of the content (the only side this view offers). */
	public static final int LEFT = 0;

	/** Above the content, a drag to the right that starts near the left edge opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Dragging the content never opens the menu. */
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		public void onOpen();
	}

	public interface OnOpenedListener {
		public void onOpened();
	}

	public interface OnCloseListener {
		public void onClose();
	}

	public interface OnClosedListener {
		public void onClosed();
	}

	private FrameLayout menuFrame;
	private FrameLayout contentFrame;
	private int behindOffset;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing;
	private int touchSlop;
	private int marginWidth;
	private int downX;
	private int downY;

	private OnOpenListener openListener;
	private OnOpenedListener openedListener;
	private OnCloseListener closeListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		menuFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.INVISIBLE);
		contentFrame = new FrameLayout(context);
		addView(menuFrame);
		addView(contentFrame);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The frame that holds the content view; a parent for inflating the content.
	 */
	public ViewGroup getContentRoot() {
		return contentFrame;
	}

	public void setContent(View view) {
		contentFrame.removeAllViews();
		contentFrame.addView(view);
	}

	/**
	 * Inflates the layout into the menu frame, replacing what it held.
	 */
	public void setMenu(int layoutRes) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, true);
	}

	/**
	 * Only LEFT exists here: the menu is always on the left.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/**
	 * How much of the content stays in view beside the open menu, from a dimension resource.
	 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getContext().getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		if (openListener != null) {
			openListener.onOpen();
		}
		menuShowing = true;
		menuFrame.setVisibility(View.VISIBLE);
		requestLayout();
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	public void showContent() {
		if (!menuShowing) {
			return;
		}
		if (closeListener != null) {
			closeListener.onClose();
		}
		menuShowing = false;
		menuFrame.setVisibility(View.INVISIBLE);
		requestLayout();
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		menuFrame.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset),
				MeasureSpec.EXACTLY), heightSpec);
		contentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		menuFrame.layout(0, 0, menuFrame.getMeasuredWidth(), height);
		int left = menuShowing ? menuFrame.getMeasuredWidth() : 0;
		contentFrame.layout(left, 0, left + width, height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// With the menu open, a touch on the content belongs to this view: it closes the menu.
			return menuShowing && x >= getMenuWidth();
		case MotionEvent.ACTION_MOVE:
			return !menuShowing && touchModeAbove == TOUCHMODE_MARGIN && downX <= marginWidth
					&& x - downX > touchSlop && x - downX > Math.abs(y - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (menuShowing) {
				if (ev.getX() >= getMenuWidth()) {
					showContent();
				}
			} else if (touchModeAbove == TOUCHMODE_MARGIN && downX <= marginWidth
					&& ev.getX() - downX > getMenuWidth() / 4) {
				showMenu();
			}
		}
		return true;
	}
}
