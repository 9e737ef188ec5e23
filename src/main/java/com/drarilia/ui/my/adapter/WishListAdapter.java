/*
 * A list adapter over WishModel rows, with a ViewHolder kept in each row's tag so a reused row
 * skips findViewById. For each row, the wish's creation time in seconds goes through
 * CommonAndroid.getStrTime as "yyyy-MM-dd", is split on '-', and fills the day and year.month
 * fields, and the description fills the third field.
 */
package com.drarilia.ui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.model.WishModel;
import com.drarilia.ui.BaseActivity;

import java.util.List;

/**
 * Each row shows a wish: the day and year.month it was made, and its description.
 */
public class WishListAdapter extends BaseAdapter {
	private List<WishModel> dataList; // 传入的数据
	BaseActivity mcontext;

	public WishListAdapter(Context context, List<WishModel> wishList) {
		// The context must be a BaseActivity; any other Context throws ClassCastException here.
		this.mcontext = (BaseActivity) context;
		this.dataList = wishList;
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
					R.layout.wish_list_item, parent, false);
			listHolder = new ListViewHolder();
			listHolder.date_day = (TextView) listView
					.findViewById(R.id.date_day);
			listHolder.date_yearmonth = (TextView) listView
					.findViewById(R.id.date_yearmonth);
			listHolder.helpmsg = (TextView) listView.findViewById(R.id.helpmsg);
			listView.setTag(listHolder);
		} else {
			listHolder = (ListViewHolder) listView.getTag();
		}

		// 订梦时间：秒，显示为日 与 年.月
		String[] strarr = CommonAndroid.getStrTime(dataList.get(position)
				.getUd_creatd()).split("-");
		// The split gives three parts, year at index 0, month at 1 and day at 2; a creation time
		// that isn't numeric throws NumberFormatException inside getStrTime before this point.
		listHolder.date_day.setText(strarr[2]);
		listHolder.date_yearmonth.setText(strarr[0] + "." + strarr[1]);

		// 订梦简介
		listHolder.helpmsg.setText(dataList.get(position).getUd_description());
		return listView;
	}

	private class ListViewHolder {
		TextView date_day;
		TextView date_yearmonth;
		TextView helpmsg;
	}
}
