/*
 * Shows a feed of entries, each with an avatar, a name, a relative time, a text and an optional
 * image. Tapping an avatar opens UserIndexActivity for that entry's user. Rows are reused through
 * a holder, and each bind resets the avatar, the image visibility and the click target for the
 * current position.
 */
package com.drarilia.ui.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.model.TrendModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.my.UserIndexActivity;
import com.squareup.picasso.Picasso;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;

import java.util.List;

public class TrendListAdapter extends BaseAdapter {

	private List<TrendModel> dataList; // 传入的数据
	BaseActivity mcontext;

	/**
	 * The context must be a BaseActivity, because the avatar click calls its intentTo.
	 */
	public TrendListAdapter(Context context, List<TrendModel> dataList) {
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListViewHolder listHolder;
		View listView = convertView;

		if (listView == null) {
			listView = LayoutInflater.from(mcontext).inflate(
					R.layout.mytrend_list_item, null);
			listHolder = new ListViewHolder();
			listHolder.headavatar = (ImageView) listView
					.findViewById(R.id.headavatar);
			listHolder.name = (TextView) listView.findViewById(R.id.name);
			listHolder.addtime = (TextView) listView.findViewById(R.id.addtime);
			listHolder.dream = (TextView) listView.findViewById(R.id.dream);
			listHolder.imageurl = (ImageView) listView
					.findViewById(R.id.imageurl);
			listView.setTag(listHolder);
		} else {
			listHolder = (ListViewHolder) listView.getTag();
		}
		// The avatar and the post image are both requested at this avatar size. No avatar is
		// requested when its path is empty; a reused row then drops its pending avatar and shows
		// the default one.
		int hw = mcontext.getResources().getDimensionPixelSize(R.dimen.list_trend_avatar);
		// 头像
		if (!"".equals(dataList.get(position).getU_avatar_path())) {
			// The avatar is requested square at hw by hw and shown cropped to a circle, with the
			// default avatar as placeholder.
			String imgurl = QiniuUtil.getImageUrl(dataList.get(position)
					.getU_avatar_path(),hw,hw);
			ImageLoadUtil.loadCirImage(imgurl, listHolder.headavatar,
					R.drawable.headavatar, 0);
		} else {
			Picasso.with(mcontext).cancelRequest(listHolder.headavatar);
			listHolder.headavatar.setImageResource(R.drawable.headavatar);
		}
		// The listener is set on every bind, so the id it passes always belongs to the entry this
		// row shows now.
		listHolder.headavatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent userIndex = new Intent(mcontext,
						UserIndexActivity.class);
				userIndex.putExtra("u_id", dataList.get(position).getU_id());
				mcontext.intentTo(userIndex);
			}
		});
		// 姓名
		listHolder.name.setText(dataList.get(position).getU_name());

		// The time is taken as seconds and multiplied by 1000 before formatting, so "60" becomes
		// 60000 ms. When it is not numeric, the time text view is left unchanged.
		if (CommonAndroid.isNumeric(dataList.get(position).getTime())) {
			listHolder.addtime.setText(CommonAndroid.computeFromNowStr(Long
					.valueOf(dataList.get(position).getTime()) * 1000L));
		}

		// 梦想
		listHolder.dream.setText(dataList.get(position).getMsg());

		// An empty image path hides the image view. Any other path shows the view and loads the
		// image at the same square size as the avatar.
		if (!"".equals(dataList.get(position).getP_image_path())) {
			listHolder.imageurl.setVisibility(View.VISIBLE);
			String imgpath = QiniuUtil.getImageUrl(dataList.get(position)
					.getP_image_path(),hw,hw);
			ImageLoadUtil.loadImage(imgpath, listHolder.imageurl);
		} else {
			listHolder.imageurl.setVisibility(View.GONE);
		}

		return listView;

	}

	/**
	 * Caches the row's child views so each bind skips the findViewById lookups.
	 */
	private class ListViewHolder {
		ImageView headavatar;
		TextView name;
		TextView addtime;
		TextView dream;
		ImageView imageurl;
	}
}
