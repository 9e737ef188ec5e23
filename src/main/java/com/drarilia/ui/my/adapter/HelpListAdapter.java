/*
 * Lists help requests with a date block, a name, a description, a reward amount and a done mark.
 * Each bind sets every varying property on both branches, so recycled rows carry nothing over from
 * their last position.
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
import com.drarilia.model.HelpModel;
import com.drarilia.ui.BaseActivity;

import java.util.List;

public class HelpListAdapter extends BaseAdapter {
	private List<HelpModel> dataList; // 传入的数据
	BaseActivity mcontext;

	public HelpListAdapter(Context context, List<HelpModel> HelpList) {
		this.mcontext = (BaseActivity) context;
		this.dataList = HelpList;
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
					R.layout.help_list_item, null);
			listHolder = new ListViewHolder();
			listHolder.help_list = listView.findViewById(R.id.help_list);
			listHolder.date_day = (TextView) listView
					.findViewById(R.id.date_day);
			listHolder.date_yearmonth = (TextView) listView
					.findViewById(R.id.date_yearmonth);

			listHolder.isdone = (TextView) listView.findViewById(R.id.isdone);
			listHolder.name = (TextView) listView.findViewById(R.id.name);
			listHolder.helpmsg = (TextView) listView.findViewById(R.id.helpmsg);
			listHolder.help_price = (TextView) listView
					.findViewById(R.id.help_price);

			listView.setTag(listHolder);
		} else {
			listHolder = (ListViewHolder) listView.getTag();
		}

		// The first row gets an extra 20dp top padding. Every row gets 20dp on the left and right,
		// and the bottom is always 0.
		if (position == 0) {
			listHolder.help_list.setPadding(
					CommonAndroid.dip2px(mcontext, 20),
					CommonAndroid.dip2px(mcontext, 20),
					CommonAndroid.dip2px(mcontext, 20), 0);
		} else {
			listHolder.help_list.setPadding(
					CommonAndroid.dip2px(mcontext, 20), 0,
					CommonAndroid.dip2px(mcontext, 20), 0);
		}

		// The formatted time is split on "-" and needs at least three parts, or indexing throws
		// ArrayIndexOutOfBoundsException. For parts a, b and c, the day field shows c and the line
		// below it shows "a.b".
		String[] strarr = CommonAndroid.getStrTime(dataList.get(position)
				.getUh_creatd()).split("-");

		listHolder.date_day.setText(strarr[2]);
		listHolder.date_yearmonth.setText(strarr[0] + "." + strarr[1]);

		// 姓名
		listHolder.name.setText(dataList.get(position).getU_name());

		// 请求信息
		listHolder.helpmsg.setText(dataList.get(position).getUh_description());

		// 奖励金额
		listHolder.help_price.setText("奖励金额 "
				+ dataList.get(position).getUh_money() + "￥");

		// 判断协助是否完成 3为完成状态
		if ("3".equals(dataList.get(position).getUh_status())) {
			listHolder.isdone.setVisibility(View.VISIBLE);
			listHolder.help_price.setTextColor(mcontext.getResources().getColor(
					R.color.common_3a3a3a));
		} else {
			listHolder.isdone.setVisibility(View.GONE);
			listHolder.help_price.setTextColor(mcontext.getResources().getColor(
					R.color.cancel_attention));
		}
		return listView;

	}

	private class ListViewHolder {
		View help_list;
		TextView date_day;
		TextView date_yearmonth;
		TextView isdone;
		TextView name;
		TextView helpmsg;
		TextView help_price;

	}
}
