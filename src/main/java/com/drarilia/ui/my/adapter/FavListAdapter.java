/*
 * Shows one postcard image per row for the given list, reusing rows through a holder that caches
 * the single ImageView.
 */
package com.drarilia.ui.my.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarilia.R;
import com.drarilia.model.PostcardModel;
import com.drarilia.ui.BaseActivity;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;

import java.util.List;

public class FavListAdapter extends BaseAdapter {

	private List<PostcardModel> dataList; // 传入的数据
	BaseActivity mcontext;

	/**
	 * The context is cast to BaseActivity, so any other Context type throws ClassCastException.
	 */
	public FavListAdapter(Context context, List<PostcardModel> dataList) {
		this.mcontext = (BaseActivity) context;
		this.dataList = dataList;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder listHolder;
		View listView = convertView;

		if (listView == null) {
			listView = LayoutInflater.from(mcontext).inflate(
					R.layout.card_list_item, null);
			listHolder = new ListViewHolder();
			listHolder.cardimg = (ImageView) listView
					.findViewById(R.id.cardimg);
			listView.setTag(listHolder);
		} else {
			listHolder = (ListViewHolder) listView.getTag();
		}

		// The stored image path is turned into a full URL by QiniuUtil, logged, and then loaded
		// into the row's image. Each bind starts a new load for the row's current position.
		String imgurl = QiniuUtil.getImageUrl(dataList.get(position)
				.getP_image_path());
		Log.i("imgurl", imgurl);
		ImageLoadUtil.loadImage(imgurl, listHolder.cardimg);
		return listView;

	}

	private class ListViewHolder {
		ImageView cardimg;
	}
}
