/*
 * Builds a wrapping layout of checkable tags. Each string becomes a CheckedTextView appended to a
 * horizontal child LinearLayout. A new row starts when the next tag's measured width would pass
 * the display width. setSingleTitleList stores the tag list, the selected-values list arr, the
 * callback and the clickability flag, then toShow builds every row at once and checks each tag
 * whose text is already in arr. Tapping a clickable tag toggles it, edits arr in place and hands
 * arr to settag.
 */
package com.drarilia.ui.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarilia.R;
import com.drarilia.ui.my.interfaces.SetTagSuccess;

import java.util.ArrayList;

/**
 * 动态生成流式布局
 */
public class UserSingleTitleLayout extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Pixels used so far in the current row: hPad, plus each placed tag's measured width plus
	 * defaultMargin.
	 */
	int endPosition = 0;
	boolean showAll = false;
	boolean needClick = false;
	/**
	 * Rows created in this build; toShow tests it on the last tag, so changShow resets it before
	 * rebuilding.
	 */
	int line = 0;
	/**
	 * Row that receives the next tag; getOneNewLayout replaces it, and getTextView also uses it as
	 * the inflate parent.
	 */
	LinearLayout currentLayout;
	int MyWidth;
	boolean isLayoutFinish = true;
	ArrayList<String> list;
	/**
	 * Selected tag values; this is the same list object the caller passed, so addTag and deleteTag
	 * change the caller's list directly.
	 */
	ArrayList<String> arr;
	SetTagSuccess settag;
	
	boolean tagsClickable;// 是否能够点击

	int vPad = 6;// view padding
	int hPad = 20;// main Layout padding
	int defaultMargin = 10;// view外边距
	int lineHeight = 12;// 每行多余高度
	int imageWidth = 60;

	public UserSingleTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the four spacing values are stored, and they are read while rows are built, so call
	 * this before setSingleTitleList.
	 */
	public void changeLayoutInfo(int pullResource, int pushResource,
			int vPad, int hPad, int defaultMargin, int lineHeight) {
		this.vPad = vPad;
		this.hPad = hPad;
		this.defaultMargin = defaultMargin;
		this.lineHeight = lineHeight;
	}

	/**
	 * Both lists must be non-null, since toShow reads their sizes; rows are built at once and
	 * existing children are not removed first.
	 */
	public void setSingleTitleList(ArrayList<String> list,ArrayList<String> arr, SetTagSuccess settag, boolean tagsClickable) {
		this.list = list;
		this.arr = arr;
		this.settag = settag;
		this.tagsClickable = tagsClickable;
		toShow();
	}
	
	/**
	 * An empty list adds no rows. The layout is disabled during the build and is re-enabled only
	 * on the last tag, and only when more than one row exists.
	 */
	private void toShow(){
		if (list.size() > 0) {
			this.setEnabled(false);
			isLayoutFinish = false;
			getOneNewLayout();
			for (int i = 0; i < list.size(); i++) {
				CheckedTextView tv = getTextView(list.get(i));
				if (arr.size() >0) {
					if (TagExit(list.get(i))) {
						tv.setChecked(true);
					}else {
						tv.setChecked(false);
					}
				}else {
					tv.setChecked(false);
				}
				
				showSingleTitle(tv);
				// Example: screen width 1080, endPosition 1020, imageWidth 60 and margin 10 give
				// 1090 > 1080, so an empty row is appended after the last tag.
				if (line > 1 && i == list.size() - 1) {
					if (getDefaultWidth() < getThisLineLast() + imageWidth
							+ defaultMargin) {
						getOneNewLayout();
					}
					this.setEnabled(true);
					isLayoutFinish = true;
				}
			}
		}
	}

	/**
	 * 判断数据是否已经存在
	 */
	private boolean TagExit(String val){
		for (int i = 0; i < arr.size(); i++) {
			if (val.equals(arr.get(i))) {
				return true;
			}
		}
		return false;
	}
	
	@SuppressLint("NewApi")
	private void toLayoutImage(int resource) {
		Drawable d = this.getContext().getResources().getDrawable(resource);
		ImageView iv = new ImageView(this.getContext());
		int curMargin = getDefaultWidth() - getThisLineLast() - defaultMargin
				- imageWidth;

		LayoutParams p = new LayoutParams(
				d.getMinimumWidth() + curMargin,
				LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(p);
		iv.setImageDrawable(d);
		iv.setScaleType(ImageView.ScaleType.FIT_END);

		this.setOnClickListener(this);
		currentLayout.addView(iv);

	}

	private void showSingleTitle(CheckedTextView tv) {
		// Example: screen width 1080, endPosition 900, a tag 200 wide and margin 10 give 1110 >
		// 1080, so a new row starts; with the default hPad, endPosition then becomes
		// 20+200+10=230.
		if (getDefaultWidth() < getThisLineLast()
				+ getMeasureItemwidth(tv) + defaultMargin) {
			getOneNewLayout();
		}
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, defaultMargin, 0);
		tv.setLayoutParams(lp);
		currentLayout.addView(tv);
		endPosition = endPosition + getMeasureItemwidth(tv)
				+ defaultMargin;

	}

	/**
	 * Restarts endPosition at hPad to match the left padding set below, and sizes the row to one
	 * sample tag's height plus lineHeight.
	 */
	private void getOneNewLayout() {
		line++;
		endPosition = hPad;
		currentLayout = new LinearLayout(this.getContext());
		// Inflated only to measure one line of tag text; it is never added to a row.
		CheckedTextView st = getTextView("测试");
		int height = getMeasureDefaultHeight(st);
		LayoutParams p = new LayoutParams(
				LayoutParams.MATCH_PARENT, lineHeight + height);
		currentLayout.setLayoutParams(p);
		currentLayout.setPadding(hPad, 0, 0, 0);
		currentLayout.setOrientation(HORIZONTAL);
		currentLayout.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(currentLayout);
	}

	private int getMeasureItemwidth(CheckedTextView singTitle) {
		// Both specs 0 mean MeasureSpec.UNSPECIFIED, so the view reports its natural size.
		singTitle.measure(0, 0);
		return singTitle.getMeasuredWidth();
	}

	private int getMeasureDefaultHeight(CheckedTextView singTitle) {
		singTitle.measure(0, 0);
		return singTitle.getMeasuredHeight();
	}

	private CheckedTextView getTextView(String text) {
		CheckedTextView tv = (CheckedTextView) LayoutInflater.from(getContext())
				.inflate(R.layout.userindex_singletitle, currentLayout, false);
		tv.setText(text);
		// Tags react to taps only when tagsClickable is true; the trimmed text is what goes into arr.
		if (tagsClickable) {
			tv.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					CheckedTextView ctv = (CheckedTextView) v;
					// toggle runs first, so isChecked below reads the new state.
					ctv.toggle();
					ctv.invalidate();
					if (ctv.isChecked()) {
						addTag(ctv.getText().toString().trim());
					}else {
						deleteTag(ctv.getText().toString().trim());
					}
				}
			});
			}
		return tv;
	}
	
	/**
	 * 选中标签 添加到集合
	 */
	private void addTag(String val) {
		arr.add(val);
		settag.SetTagDone(arr);
	}
	
	/**
	 * 去除标签 从集合中删除
	 */
	private void deleteTag(String val) {
		for (int i = 0; i < arr.size(); i++) {
			if (val.equals(arr.get(i))) {
				// 删除该模块
				arr.remove(i);
			}
		}
		settag.SetTagDone(arr);
	}
	
	/**
	 * Uses the display width, not this view's width, so the wrapping assumes the layout spans the
	 * screen.
	 */
	private int getDefaultWidth() {
		return getPhoneWidth(this.getContext());
	}

	private int getThisLineLast() {
		return endPosition;
	}

	@SuppressLint("NewApi")
	public static int getPhoneWidth(Context context) {
		Point size = new Point();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(size);
		return size.x;
	}

	@Override
	public void onClick(View v) {
			changShow();
	}

	/**
	 * Clears every row and resets line so toShow counts rows from the start again; getOneNewLayout
	 * resets endPosition.
	 */
	private void changShow() {
		showAll = !showAll;
		removeAllViews();
		line =0;
		toShow();
	}

}
