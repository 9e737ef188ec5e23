/*
 * Shows local photos as square tiles in a four-column grid and loads each image resized to the
 * tile size. An isCompile flag switches every tile's delete icon between visible and invisible on
 * the next bind. Callers flip the flag with toCompile or finishCompile and must then refresh the
 * list themselves, because neither method notifies the adapter.
 */
package com.drarilia.ui.postcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.model.LocalPhotoModel;
import com.yj.util.ImageLoadUtil;
import com.yj.util.UnitCaseChangeUtil;

import java.util.ArrayList;

public class CardResultAdapter extends BaseAdapter {
	Context context;//上下文
	LayoutInflater inflater;//布局加载器
	ArrayList<LocalPhotoModel> lists;//显示本地照片列表
	/**
	 * Tile side length in pixels, computed once at construction from the screen width.
	 */
	int itemWidth;
	boolean isCompile = false;
	
	public CardResultAdapter(Context con,ArrayList<LocalPhotoModel> lists){
		context = con;
		this.lists = lists;
		inflater = LayoutInflater.from(context);
		// Subtracts 6dp for gaps and divides by four, using integer division. For example, 1080 px
		// minus 18 px (6dp at density 3) gives 1062, and 1062/4 = 265.
		itemWidth = (GlobalData.SCREEN_WIDTH - UnitCaseChangeUtil.dip2px(6))/4; 
	}
	/**
	 * 是否处于整理状态
	 */
	public boolean isComp(){
		return isCompile;
	}
	/**
	 * 进入整理状态
	 */
	public void toCompile(){
		isCompile = true;
	}
	/**
	 * 退出整理状态
	 */
	public void finishCompile(){
		isCompile = false;
	}
	@Override
	public int getCount() {
		//如果list数据为null  返回0
		return lists == null?0:lists.size();	
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * First clears each model's stored view reference, then empties the list. Because the list is
	 * shared, this also empties the caller's list. The adapter must be notified afterwards.
	 */
	public void clearListView(){
		for (int i = 0; i < lists.size(); i++) {
			lists.get(i).setView(null);		
		}
		lists.clear();
	} 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.postcard_result_item, parent,false);
			h = new Holder();
			h.item_root=(FrameLayout) convertView.findViewById(R.id.item_root);
			h.postcard_result_item_iv=(ImageView)convertView.findViewById(R.id.postcard_result_item_iv);
			h.postcard_result_item_delete=(ImageView)convertView.findViewById(R.id.postcard_result_item_delete);
			// AbsListView params are used because this root is a direct child of the list or grid.
			// The tile is square, itemWidth by itemWidth.
			AbsListView.LayoutParams p =new AbsListView.LayoutParams(itemWidth,itemWidth);
			h.item_root.setLayoutParams(p);
			convertView.setTag(h);
		}else{
			h = (Holder)convertView.getTag();
		}
		String path = lists.get(position).getPath();
		ImageLoadUtil.loadLocalRisize(path,itemWidth,itemWidth,h.postcard_result_item_iv,null);
		if (isCompile) {
			h.postcard_result_item_delete.setVisibility(View.VISIBLE);
		}
		else{
			// INVISIBLE keeps the delete icon's space, so tiles do not shift when editing mode
			// toggles.
			h.postcard_result_item_delete.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class Holder{
		FrameLayout item_root;
		ImageView postcard_result_item_iv;
		ImageView postcard_result_item_delete;
	}
}
