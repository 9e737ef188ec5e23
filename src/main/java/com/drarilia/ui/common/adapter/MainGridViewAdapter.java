/*
 * A grid adapter over a list of AreasModel: each cell is one TextView showing the area's name,
 * reused through convertView. It keeps the caller's list, so changing that list and calling
 * notifyDataSetChanged updates the grid.
 */
package com.drarilia.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.AreasModel;

import java.util.ArrayList;

/**
 * The area grid of the help page's location popup: one cell per area showing its name. Taps are
 * handled by the grid's OnItemClickListener.
 */
public class MainGridViewAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<AreasModel> list;

	public MainGridViewAdapter(Context context, LayoutInflater inflater, ArrayList<AreasModel> list) {
		this.context = context;
		this.inflater = inflater;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The view inflated here is cast straight to TextView below, so the layout's root must
			// be a TextView; no holder is needed for a single view.
			convertView = inflater.inflate(R.layout.common_main_personal_local_tv, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getAr_name());
		return convertView;
	}

}
