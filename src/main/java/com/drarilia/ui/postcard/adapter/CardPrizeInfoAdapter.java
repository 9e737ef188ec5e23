/*
 * Shows a list of SpreadModel entries, each as a row with a round avatar, city, user name and a
 * postmark image drawn from the entry's post time. getView inflates a row once, caches its
 * children in a ViewHolder tag, and rebinds recycled rows by position.
 */
package com.drarilia.ui.postcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.SpreadModel;
import com.drarilia.ui.BaseActivity;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;

import java.util.List;

public class CardPrizeInfoAdapter extends BaseAdapter {
	BaseActivity mcontext;
	private List<SpreadModel> dataList;
public  CardPrizeInfoAdapter(Context con,List<SpreadModel> dataList){
	// The Context must be a BaseActivity, or the cast throws ClassCastException.
	mcontext=(BaseActivity) con;
	this.dataList=dataList;
}
	@Override
	public int getCount() {	
		// A null list reports zero rows, so getView is never asked for a row in that case.
		return dataList==null?0:dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes the caller's list directly. The adapter holds the same list object the caller
		// passed in.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView==null) {
		  convertView=LayoutInflater.from(mcontext).inflate(R.layout.postcard_spread_item, parent,false);
		  h=new ViewHolder();
		  h.postcard_prizes_item_headport=(ImageView)convertView.findViewById(R.id.postcard_prizes_item_headport);
		  h.postcard_prizes_item_position=(TextView) convertView.findViewById(R.id.postcard_prizes_item_position);
		  h.postcard_prizes_item_name=(TextView) convertView.findViewById(R.id.postcard_prizes_item_name);
		  h.postcard_prizes_item_postmark=(ImageView) convertView.findViewById(R.id.postcard_prizes_item_postmark);
		  convertView.setTag(h);
		}
		else{
			h=(ViewHolder) convertView.getTag();
		}
		//加载头像
		String imgurl=QiniuUtil.getImageUrl(dataList.get(position).getU_avatar_path());
		ImageLoadUtil.loadCirImage(imgurl,h.postcard_prizes_item_headport, R.drawable.headavatar, 0);
		h.postcard_prizes_item_position.setText(dataList.get(position).getCity());
		h.postcard_prizes_item_name.setText(dataList.get(position).getU_name());
		// Appending "000" scales the post time by 1000, so "12" becomes 12000. A null or
		// non-numeric value makes parseLong throw.
		Long timeStemp =Long.parseLong(dataList.get(position).getPosttime()+"000");
		ImageLoadUtil.loadPostmark(mcontext, timeStemp, h.postcard_prizes_item_postmark);
		return convertView;
	}
	class ViewHolder{
		ImageView postcard_prizes_item_headport,
		postcard_prizes_item_postmark;
		TextView postcard_prizes_item_position,
		postcard_prizes_item_name;
	}
}
