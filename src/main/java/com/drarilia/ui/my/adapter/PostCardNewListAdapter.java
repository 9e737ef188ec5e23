/*
 * Lists the user's postcards. Picasso fetches each image, and MyTrans joins it with a side panel
 * showing the city and a postmark drawn from the postcard time into a single bitmap. MyTarget then
 * sets that bitmap as the row's background. The close button on a row removes the card from the
 * list at once and sends a delete request, which toasts the server's message. Press and release
 * callbacks from SlideCutListView tint the row's image. Rows carry a Holder tag, and each close
 * button carries a closeHolder tag.
 */
package com.drarilia.ui.my.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.model.PostcardModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.util.UserUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.DrawUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;
import com.yj.util.SlideCutListView;
import com.yj.util.ToastUtils;
import com.yj.util.UnitCaseChangeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的明信片列表适配器
 */
public class PostCardNewListAdapter extends BaseAdapter implements
		SlideCutListView.RemoveListener,SlideCutListView.TouchEvent,View.OnClickListener{
	
	/**
	 * Caches the views of the side panel that MyTrans inflates for each transformed bitmap. It is
	 * not a row holder.
	 */
	class BitmapViewHolder {
		TextView p_city;
		ImageView p_image_path;
		ImageView p_postmark;
	}

	private List<PostcardModel> dataList; // 传入的数据
	BaseActivity mcontext;
	LayoutInflater inflater;
	/*邮票位图最大宽和最小宽*/
	int itemWidth;
	/*邮票位图最大高度*/
	int itemHeight;
	/**
	 * The side panel's width (100dp), used when the inflated panel layout has no layout params.
	 */
	int rightWidth;
	/*一个item对应一个Target*/
	Map<String,MyTarget> targets;
	
	/**
	 * The context must be a BaseActivity. The list is kept as given, and the white drawable fills
	 * each row's background until its bitmap arrives.
	 */
	public PostCardNewListAdapter(Context context, List<PostcardModel> dataList) {
		this.mcontext = (BaseActivity) context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
		/*为位图创建空间*/
		itemWidth = GlobalData.SCREEN_WIDTH;
		itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.mypostcard_height);
		rightWidth = UnitCaseChangeUtil.dip2px(100);
		targets = new HashMap<String,MyTarget>();
		defaultCd = new ColorDrawable(context.getResources().getColor(R.color.common_white));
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
		Holder h = null;
		closeHolder ch = null;
		// On first inflation, the close button gets its own closeHolder so onClick can find the
		// row's position and view. Reused rows recover both holders from their tags.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.postcard_newlist_item, parent,false);
			h = new Holder();
			h.position = position;
			h.mycard_item_iv = (ImageView) convertView.findViewById(R.id.mycard_item_iv);
			h.mycard_item_close = (ImageView) convertView.findViewById(R.id.mycard_item_close);
			convertView.setTag(h);
			ch = new closeHolder();
			h.mycard_item_close.setTag(ch);
		}else{
			h = (Holder) convertView.getTag();
			ch = (closeHolder) h.mycard_item_close.getTag();
		}
		/*删除监听器*/
		ch.position = position;
		h.position = position;
		ch.parentView = convertView;
		// Resetting to white hides the previous postcard's bitmap while the new one loads.
		h.mycard_item_iv.setBackgroundDrawable(defaultCd);
		// The image is requested at screen width by the fixed item height.
		String imgurl = QiniuUtil.getImageUrl(dataList.get(position).getP_image_path(),itemWidth,itemHeight);
		PostcardModel pm = dataList.get(position);
		// Picasso holds a Target only weakly, so this map keeps one strong reference per position.
		// Putting a new one drops the old target for that position. A reused row first cancels the
		// load still pending for the postcard it showed before, so that bitmap can't land here.
		if(h.target != null)
			Picasso.with(mcontext).cancelRequest(h.target);
		targets.remove(String.valueOf(position));
		MyTarget target = new MyTarget(h.mycard_item_iv,position);
		h.target = target;
		targets.put(String.valueOf(position),target);
		Picasso.with(mcontext).load(imgurl).transform(new MyTrans(imgurl,String.valueOf(position),pm)).into(targets.get(String.valueOf(position)));
		// One adapter instance serves as the click listener for every close button, and it tells
		// rows apart through the closeHolder tag.
		h.mycard_item_close.setOnClickListener(this);
		return convertView;
	}
	
	/**
	 * Links a close button to its row view and the position that row currently shows.
	 */
	class closeHolder{
		View parentView;
		int position;
	}
	ColorDrawable defaultCd;
	/**
	 * Row holder: the postcard image, the close button, the bound position and the Picasso target
	 * now loading into this row.
	 */
	class Holder{
		ImageView mycard_item_iv;
		ImageView mycard_item_close;
		int position;		
		MyTarget target;
	}
	
	/*画两部分的<相对性>位图*/
    class MyTrans implements Transformation{
       BitmapViewHolder h;
       /*原始的邮票位图的URL*/
       String url; 
       /*对应适配器中的position*/
       String position;
       PostcardModel pm;
    	public MyTrans(String url,String position,PostcardModel pm) {
			this.url = url;
			this.position = position;
			this.pm = pm;
		}
		@Override
		public String key() {
			// Picasso keys transformed results by this value, so the same URL at different
			// positions gives separate entries. For example, URL "u" at position "3" gives
			// "uposition3".
			return url + "position" + position;
		}

		@SuppressLint("InflateParams") 
		@Override
		public Bitmap transform(Bitmap source) {
			View v = inflater.inflate(R.layout.postcard_list_bitmapview, null,false);
	        ViewGroup.LayoutParams p = v.getLayoutParams();
	        // When the panel layout brings no params, it is sized rightWidth by itemHeight.
	        if (p == null) {
	          /*取到父容器的布局的宽度和高度*/
	            p = new ViewGroup.LayoutParams(rightWidth,
	                itemHeight);
	        }
	        v.setLayoutParams(p);
			h = new BitmapViewHolder();
			h.p_city = (TextView) v.findViewById(R.id.p_city);
			h.p_postmark = (ImageView) v.findViewById(R.id.p_postmark);
			String city = pm.getP_city();
			// A city longer than four characters is cut to four plus "..". For example, "Abcdefg"
			// becomes "Abcd..".
			if(city.length()>4){
				city = city.substring(0,4);
				city = city + "..";
			}
			h.p_city.setText(city);
			// Appending "000" turns the stored seconds into milliseconds, so "12" becomes 12000. A
			// time that is not numeric throws NumberFormatException.
			h.p_postmark.setImageBitmap(ImageLoadUtil.drawPostMarker(mcontext, Long.valueOf(pm.getP_time() + "000")));
			// Picasso's Transformation contract requires recycling the source whenever a different
			// bitmap is returned.
			Bitmap bitmap = DrawUtil.drawRightViewBitmap(source, v);
			if (source != null) {
				source.recycle();
			}
			return bitmap;
		}
    	
    }
    
	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
		
	}
	

	/*目标解码对象*/
	class MyTarget implements Target{
        ImageView iv;
        int position;
		public MyTarget(ImageView iv,int position) {
			this.iv = iv;
			this.position = position;
		}
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			bitmapIntoBackground(bitmap,iv);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			
		}
		
	}
	@SuppressLint("NewApi")
	private void  bitmapIntoBackground(Bitmap bitmap,ImageView iv){
		// View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
		// deprecated setter and the resource-less BitmapDrawable constructor.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
			iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}else{
			iv.setBackground(new BitmapDrawable(mcontext.getResources(), bitmap));
		}		
	}
	/**
	 * Both tint drawables are created together on the first touch by either callback and then
	 * reused.
	 */
	ColorDrawable hoverCD;
	ColorDrawable upCD;
	@Override
	public void onTouchDown(View v) {
		// The tint is set as the image drawable, on top of the background bitmap. Pressing shows
		// the cover color and releasing clears it to transparent. Views without a tag are ignored.
		if(v!=null&&v.getTag()!=null){
			if(hoverCD == null){
				hoverCD = new ColorDrawable(mcontext.getResources().getColor(R.color.common_conver));
				upCD = new ColorDrawable(mcontext.getResources().getColor(android.R.color.transparent));
			}
			Holder h = (Holder) v.getTag();
			h.mycard_item_iv.setImageDrawable(hoverCD);
		}
		
	}
	@Override
	public void onTouchUp(View v) {
		if(v!=null&&v.getTag()!=null){
			if(hoverCD == null){
				hoverCD = new ColorDrawable(mcontext.getResources().getColor(R.color.common_conver));				
				upCD = new ColorDrawable(mcontext.getResources().getColor(android.R.color.transparent));
			}
			Holder h = (Holder) v.getTag();
			h.mycard_item_iv.setImageDrawable(upCD);
		}
	}
	@Override
	public void onClick(View v) {
		// The delete request is sent before the local removal and is not waited on. The card
		// leaves the list at once whatever the server answers, and the slid row is scrolled back
		// to its rest position.
		closeHolder h = (closeHolder) v.getTag();
		PostcardModel pm = dataList.get(h.position);
		toDeleteCard(pm);
		dataList.remove(pm);
		notifyDataSetChanged();
		h.parentView.scrollTo(0, 0);
	}
	/**
	 * Sends the user id, postcard id and image path. On success the server's "message" is toasted.
	 * A reply without it only prints the JSONException.
	 */
	private void toDeleteCard(PostcardModel pm) {
		EncryptRequestParams p = new EncryptRequestParams();
		p.put("u_id", UserUtil.getLoginUID());
		p.put("p_id", pm.getP_id());
		p.put("p_image_path", pm.getP_image_path());
		HttpCacheUtil.getDatafromUrl("http://api.service.example/api/postcard/delete_postcard", p.getRequestParams(), new FirstCacheHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					ToastUtils.show(response.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
