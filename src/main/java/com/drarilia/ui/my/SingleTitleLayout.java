/*
 * Lays out a list of strings as checkable tag views, wrapping them into horizontal rows sized to
 * the screen width. A running offset, endPosition, starts at hPad for each new row and grows by
 * each tag's measured width plus defaultMargin. A tag that would pass the screen width opens a new
 * row first. Tags found in the selected list start checked. When tags are clickable, a click
 * toggles the tag, adds its text to or removes it from that same list, and reports the list
 * through SetTagSuccess. The layout is disabled while rows are being built.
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

public class SingleTitleLayout extends LinearLayout implements View.OnClickListener{
	
	ArrayList<String>list;
	int endPosition=0;
	boolean showAll=false;
	boolean needClick=false;
	int line=0;
	boolean isLayoutFinish=true;
	ArrayList<String>arr;
	LinearLayout currentLayout;
	
	//设置layout的信息
	int vPad=6;
	int hPad=20;
	int defaultMargin=10;
	int lineHeight=12;
	
	int imageWidth=60;
	
	/**
	 * The four spacing values take effect on the next build, because toShow and getOneNewLayout
	 * read them only while adding rows.
	 */
	public void changeLayoutInfo(int pullResource,int pushResource, int vPadding,int hPadding, int spaceMargin,int lineHeight)
	{
		this.vPad=vPadding;
		this.hPad=hPadding;
		this.defaultMargin=spaceMargin;
		this.lineHeight=lineHeight;
	}
	
	/**
	 * arr holds the selected tags and is changed in place by clicks. tagsClickable decides whether
	 * tags react to clicks.
	 */
	public void setSingleTitleList(ArrayList<String> list,ArrayList<String> arr,SetTagSuccess settag,boolean tagsClickable){
		this.list=list;
		this.arr=arr;
		this.settag=settag;
		this.tagsClickable=tagsClickable;
		toShow();
	}
	public SingleTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void toShow()
	{
		// An empty list returns at once, adding no rows and leaving the enabled state untouched.
		if(list.size()>0)
		{
			setEnabled(false);
			isLayoutFinish=false;
		}else {
			return;
		}
		getOneNewLayout();
		for(int i=0;i<list.size();i++)
		{
			CheckedTextView tv=getTextView(list.get(i));
			if(arr.size()>0)
			{
				if(TagExit(list.get(i))){
					tv.setChecked(true);
				}else{
					tv.setChecked(false);
				}
			}else{
				tv.setChecked(false);
			}
			showSingleTitle(tv);
			// Re-enabling and setting isLayoutFinish happen only here, after the last tag and only
			// when more than one row was made. With a single row, the layout stays disabled.
			if(line>1&&i==list.size()-1)
			{
				// After the last tag, a new row is started if the current row lacks room for
				// imageWidth plus one margin.
				if(getDefaultWidth()<getThisLineLast()+imageWidth+defaultMargin)
				{
					//换
					getOneNewLayout();
				}else{
					//不换
				}
				setEnabled(true);
				isLayoutFinish=true;
			}
		}
	}
	
	SetTagSuccess settag;
	boolean tagsClickable;
	private boolean TagExit(String val)
	{
		for(int i=0;i<arr.size();i++)
		{
			if(val.equals(arr.get(i)))
			{
				return true;
			}
		}
		return false;
	}
	@SuppressLint("NewApi")
	private void toLayoutImage(int resource)
	{
		Drawable d=getContext().getResources().getDrawable(resource);
		ImageView iv=new ImageView(getContext());
		int curMargin=getDefaultWidth()-getThisLineLast()-defaultMargin-imageWidth;
		LinearLayout.LayoutParams p=new LayoutParams(curMargin+d.getMinimumWidth(), LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(p);
		iv.setImageDrawable(d);
		iv.setScaleType(ImageView.ScaleType.FIT_END);
		setOnClickListener(this);
		currentLayout.addView(iv);
	}
	private void showSingleTitle(CheckedTextView tv)
	{
		// For example, with a 1080 px screen, endPosition 900, a 150 px tag and a 10 px margin,
		// 1060 < 1080, so the tag fits and endPosition becomes 1060. A following 100 px tag needs
		// 1170, which opens a new row where endPosition restarts at hPad (20) and then becomes
		// 130.
		if(getDefaultWidth()<getThisLineLast()+getMeasureItemwidth(tv)+defaultMargin)
		{
			//换
			getOneNewLayout();
		}else{
			//不换
		}
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, defaultMargin, 0);
		tv.setLayoutParams(lp);
		currentLayout.addView(tv);
		endPosition+=getMeasureItemwidth(tv)+defaultMargin;
	}
	
	/**
	 * Row height is lineHeight plus the measured height of a sample tag. The left padding equals
	 * hPad, matching the offset endPosition restarts from.
	 */
	private void getOneNewLayout(){
		line++;
		endPosition=hPad;
		currentLayout=new LinearLayout(getContext());
		CheckedTextView st=getTextView("测试");
		int height=getMeasureDefaultHeight(st);
		LinearLayout.LayoutParams p=new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight+height);
		currentLayout.setLayoutParams(p);
		currentLayout.setPadding(hPad, 0, 0, 0);
		currentLayout.setOrientation(LinearLayout.HORIZONTAL);
		currentLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(currentLayout);
	}
	
	
	/**
	 * 得到当前view的宽度
	 */
	private int getMeasureItemwidth(CheckedTextView singTitle)
	{
		// measure(0, 0) passes UNSPECIFIED for both sizes, which gives the tag's natural size
		// unconstrained by any parent.
		singTitle.measure(0, 0);
		return singTitle.getMeasuredWidth();
	}
	private int getMeasureDefaultHeight(CheckedTextView singTitle)
	{
		singTitle.measure(0, 0);
		return singTitle.getMeasuredHeight();
	}
	//	得到一个标签
	private  CheckedTextView getTextView(String text)
	{
		CheckedTextView tv=(CheckedTextView)LayoutInflater.from(getContext()).inflate(R.layout.widget_singletitle, null, false);
		tv.setText(text);
		// Click handling is attached only when tagsClickable is set, so settag and arr must be
		// non-null in that case.
		if(tagsClickable){
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckedTextView ctv=(CheckedTextView) v;
					ctv.toggle();
					ctv.invalidate();
					if(ctv.isChecked())
					{
						//	加入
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
	 * The text is appended without a duplicate check. The callback receives the same list
	 * instance, not a copy.
	 */
	private void addTag(String val)
	{
		arr.add(val);
		settag.SetTagDone(arr);
	}
	private void deleteTag(String val){
		for(int i=0;i<arr.size();i++)
		{
			if(val.equals(arr.get(i)))
			{
				arr.remove(i);
			}
		}
		settag.SetTagDone(arr);
	}
	//	============================方法
	private int getDefaultWidth()
	{
		// This is the full display width, not this view's width, so any outer margins or padding
		// are not subtracted.
		return getPhoneWidth(getContext());
	}
	private int getThisLineLast(){
		return endPosition;
	}
	
	@SuppressLint("NewApi")
	public static int getPhoneWidth(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		return size.x;
	}

	@Override
	public void onClick(View v) {
		changShow();
	}
	/**
	 * Rebuilding clears all rows and resets the row count. endPosition is reset by the first
	 * getOneNewLayout call inside toShow.
	 */
	private void changShow()
	{
		showAll=!showAll;
		removeAllViews();
		line=0;
		toShow();
	}
}
