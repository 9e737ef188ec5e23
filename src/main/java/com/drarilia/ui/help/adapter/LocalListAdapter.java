package com.drarilia.ui.help.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.AreasModel;

import java.util.List;

/**
 * The area grid of the help form's location popup: one cell per area showing its name. It keeps
 * the caller's list, so refilling that list and calling notifyDataSetChanged shows the new areas.
 * Taps are handled by the grid's OnItemClickListener.
 */
public class LocalListAdapter extends BaseAdapter {

	Context context;
	List<AreasModel> Dadalist;
	LayoutInflater inflater;

	public LocalListAdapter(Context context, List<AreasModel> localList) {
		this.context = context;
		this.Dadalist = localList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Dadalist.size();
	}

	@Override
	public Object getItem(int position) {
		return Dadalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_itme, parent, false);
			vh = new ViewHolder();
			vh.localname = (TextView) convertView.findViewById(R.id.localname);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.localname.setText(Dadalist.get(position).getAr_name());
		return convertView;
	}

	class ViewHolder {
		TextView localname;
	}

}
