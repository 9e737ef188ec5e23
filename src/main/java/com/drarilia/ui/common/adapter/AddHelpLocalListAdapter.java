/*
 * Lists areas as tappable labels and highlights one of them as selected. getView highlights the
 * row whose area code equals citystr, which the caller sets through setCitystr. Every other row
 * has its background cleared, so a recycled row does not keep an old highlight. A tap clears the
 * background of the label held in checkview, reports the tapped area code through addDone, then
 * highlights the tapped label and stores it as checkview. A tap does not change citystr, so a
 * later redraw highlights by citystr again.
 */
package com.drarilia.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.AreasModel;
import com.drarilia.ui.common.interfaces.selectCity;

import java.util.List;

public class AddHelpLocalListAdapter extends BaseAdapter {

	Context context;
	List<AreasModel> dataList;
	LayoutInflater inflater;
	selectCity adddone;
	/**
	 * Label highlighted most recently, either by getView matching citystr or by a tap; the next
	 * tap clears its background. Rows are recycled, so by then this label may show a different
	 * area.
	 */
	private TextView checkview;
	public AddHelpLocalListAdapter(Context context, List<AreasModel> localList,selectCity adddone) {
		this.context = context;
		this.dataList = localList;
		inflater = LayoutInflater.from(context);
		this.adddone=adddone;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_itme, parent, false);
			vh = new ViewHolder();

			vh.localname = (TextView) convertView.findViewById(R.id.localname);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if(getCitystr()!=null){
			if(getCitystr().equals(dataList.get(position).getAr_code())){
				setCheckview( vh.localname);
				vh.localname
				.setBackgroundDrawable(context.getResources()
						.getDrawable(
								R.drawable.user_tag_selected));
			}else{
				vh.localname
				.setBackgroundDrawable(null);
			}
		}else{
			vh.localname
			.setBackgroundDrawable(null);
		}
		vh.localname.setText(dataList.get(position).getAr_name());
		final ViewHolder holder = vh;
		vh.localname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (getCheckview()!= null){
					getCheckview()
					.setBackgroundDrawable(null);
				}
				adddone.addDone(dataList.get(position).getAr_code());
				setCheckview(holder.localname);
				holder.localname
				.setBackgroundDrawable(context.getResources()
						.getDrawable(
								R.drawable.user_tag_selected));
				
			}
		});
		return convertView;

	}

	public TextView getCheckview() {
		return checkview;
	}

	public void setCheckview(TextView checkview) {
		this.checkview = checkview;
	}
	/**
	 * Area code to highlight; while it is null, no row is highlighted.
	 */
	private String citystr;

	public String getCitystr() {
		return citystr;
	}

	public void setCitystr(String citystr) {
		this.citystr = citystr;
	}

	class ViewHolder {
		FrameLayout localnamebac;
		TextView localname;

	}

}
