/*
 * Binds a postcard detail list in which row 0 is a header showing the postcard itself and every
 * later row is one comment from dataList, shifted by one. getView picks the header or comment
 * layout by position and caches child views in TopHolder or ViewHolder tags. The adapter is the
 * click listener for every tappable child and dispatches on view id. Follow and like taps flip the
 * checked state and local model flags first, then send the change to the server. The header holder
 * is kept in a field, so the header must have been bound before those handlers run.
 */
package com.drarilia.ui.postcard.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.common.GlobalData;
import com.drarilia.model.PostcardCommentModel;
import com.drarilia.model.PostcardModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.my.UserIndexActivity;
import com.drarilia.ui.postcard.PostcardMessageActivity;
import com.drarilia.util.UMShareUtils;
import com.drarilia.util.UserUtil;
import com.squareup.picasso.Picasso;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;
import com.yj.util.UnitCaseChangeUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CardMessageAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Header data. It may be null until setPostInfo is called, and the header then shows only its
	 * inflated defaults. Follow, like, share and the header avatar tap read it without a null
	 * check.
	 */
	PostcardModel postInfo;
	/**
	 * The constructor casts the given Context to BaseActivity, so passing any other Context throws
	 * ClassCastException.
	 */
	BaseActivity mcontext;
	private List<PostcardCommentModel> dataList;
	/**
	 * View type ids must be 0 to TYPE_COUNT-1 for ListView recycling, which is why they are 0 and
	 * 1.
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	/**
	 * Set on each getView call. It is only read inside that same call.
	 */
	private int currentType;
	/**
	 * Last header holder bound in getView. Attention and onClick use it instead of the clicked
	 * view's own holder.
	 */
	TopHolder topholder =null;
	/**
	 * Callback run when the header photo is tapped.
	 */
	PhotoClick pc;
	public CardMessageAdapter(Context con,List<PostcardCommentModel> dataList,PhotoClick pc) {
		mcontext=(BaseActivity) con;
		this.dataList=dataList;
		this.pc=pc;
	}
	public PostcardModel getPostInfo() {
		return postInfo;
	}
	public void setPostInfo(PostcardModel postInfo) {
		this.postInfo = postInfo;
	}
	@Override
	public int getCount() {
	
		// One extra row for the header. dataList must not be null, or this throws.
		return dataList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns postInfo, which can be null. Position n returns comment n-1.
		return position == 0 ? postInfo : dataList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	@Override 
	public int getViewTypeCount() { 
		return TYPE_COUNT; 
	}

	@Override 
	public int getItemViewType(int position) {
		// Only position 0 gets the header type. FIRST_TYPE and OTHERS_TYPE must both stay below
		// TYPE_COUNT.
		return position == 0 ? FIRST_TYPE : OTHERS_TYPE;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentType = getItemViewType(position);
		switch (currentType){
		case FIRST_TYPE:
			View headview=convertView;
			if (headview==null) {
				// Inflating with parent and false keeps the layout's params without attaching the
				// view, as ListView requires.
				headview=LayoutInflater.from(mcontext).inflate(R.layout.postcard_photo_message_head, parent,false);
				topholder=new TopHolder();
				topholder.postcard_photos_message_head_iv=(ImageView) headview.findViewById(R.id.postcard_photos_message_head_iv);
				topholder.postcard_photos_message_head_headport=(ImageView) headview.findViewById(R.id.postcard_photos_message_head_headport);
				topholder.postcard_photos_message_head_position=(TextView) headview.findViewById(R.id.postcard_photos_message_head_position);
				topholder.postcard_photos_message_head_name=(TextView) headview.findViewById(R.id.postcard_photos_message_head_name);
				topholder.postcard_photos_message_head_postmark=(ImageView) headview.findViewById(R.id.postcard_photos_message_head_postmark);
				topholder.postcard_message_head_attention=(CheckedTextView) headview.findViewById(R.id.postcard_message_head_attention);
				topholder.postcard_message_head_prize=(CheckedTextView) headview.findViewById(R.id.postcard_message_head_prize);
				topholder.postcard_message_head_shared=(TextView) headview.findViewById(R.id.postcard_message_head_shared);
				headview.setTag(topholder);
				// The photo height is fixed once, when the header is created. Recycled headers
				// keep it because the holder path skips this block.
				RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) topholder.postcard_photos_message_head_iv.getLayoutParams();
				p.height=GlobalData.FULL_SCREEN_CARD_HEIGHT;
				topholder.postcard_photos_message_head_iv.setLayoutParams(p);
			}
			else{
				topholder=(TopHolder) headview.getTag();
			}
			if(getPostInfo()!=null){
				postInfo = getPostInfo();
				//设置图片
				String imgurl=QiniuUtil.getImageUrl(postInfo.getP_image_path(), GlobalData.SCREEN_WIDTH,GlobalData.FULL_SCREEN_CARD_HEIGHT);
				Picasso.with(GlobalData.mContext).load(imgurl).into(topholder.postcard_photos_message_head_iv);
				//设置头像
				String headavatar=QiniuUtil.getImageUrl(postInfo.getU_avatar_path(), UnitCaseChangeUtil.dip2px(60),UnitCaseChangeUtil.dip2px(60));
				ImageLoadUtil.loadCirImage(headavatar, topholder.postcard_photos_message_head_headport, R.drawable.headavatar, 0);
				topholder.postcard_photos_message_head_name.setText(postInfo.getU_name());
				topholder.postcard_photos_message_head_position.setText(" " + postInfo.getP_city());
				topholder.postcard_photos_message_head_position.setText(postInfo.getP_city());

				// Appending "000" multiplies the time string by 1000, so "12" becomes 12000. A
				// non-numeric or null time makes parseLong throw.
				Long time =Long.parseLong(postInfo.getP_time()+"000");
				ImageLoadUtil.loadPostmark(mcontext, time, topholder.postcard_photos_message_head_postmark);
				topholder.postcard_photos_message_head_headport.setOnClickListener(this);

				String imgpath=QiniuUtil.getImageUrl(postInfo.getU_avatar_path());
				ImageLoadUtil.loadCirImage(imgpath, topholder.postcard_photos_message_head_headport, R.drawable.headavatar, 0);
				// Only the exact string "1" counts as liked. Any other value, including null,
				// shows it unchecked.
				if("1".equals(postInfo.getFavourflg())){
					topholder.postcard_message_head_prize.setChecked(true);
				}
				else{
					topholder.postcard_message_head_prize.setChecked(false);
				}
				if("1".equals(postInfo.getAttentionflg())){
					topholder.postcard_message_head_attention.setText(mcontext.getResources().getString(R.string.is_attention));
					topholder.postcard_message_head_attention.setChecked(true);
				}
				else{
					topholder.postcard_message_head_attention.setText(mcontext.getResources().getString(R.string.attention));
					topholder.postcard_message_head_attention.setChecked(false);
				}

				topholder.postcard_message_head_prize.setText(" " + postInfo.getFavournum());
				topholder.postcard_photos_message_head_iv.setOnClickListener(this);
				topholder.postcard_message_head_attention.setOnClickListener(this);
				topholder.postcard_message_head_prize.setOnClickListener(this);
				// The follow button is hidden when the logged-in user owns the postcard, so users
				// cannot follow themselves. getLoginUID must not return null here.
				if(UserUtil.getLoginUID().equals(postInfo.getU_id())){
					topholder.postcard_message_head_attention.setVisibility(View.GONE);;
				}else{
					topholder.postcard_message_head_attention.setVisibility(View.VISIBLE);;
				}
			}
			// The share listener is attached even when postInfo is null. toShared then reads
			// getPostInfo() and would fail.
			topholder.postcard_message_head_shared.setOnClickListener(this);
			return headview;
		case OTHERS_TYPE:
			View itemView = convertView;
			ViewHolder viewHolder;
			if (itemView == null) {
				// Comment rows are 1-based, so every dataList access below uses position-1.
				itemView=LayoutInflater.from(mcontext).inflate(R.layout.postcard_message_list_item, null);
				viewHolder=new ViewHolder();
				viewHolder.postcard_message_list_item_headport=(ImageView) itemView.findViewById(R.id.postcard_message_list_item_headport);
				viewHolder.postcard_message_list_item_name=(TextView) itemView.findViewById(R.id.postcard_message_list_item_name);
				viewHolder.postcard_message_list_item_minute=(TextView) itemView.findViewById(R.id.postcard_message_list_item_minute);
				viewHolder.postcard_message_list_item_message=(TextView) itemView.findViewById(R.id.postcard_message_list_item_message);
				itemView.setTag(viewHolder);
			}
			else{
				viewHolder=(ViewHolder) itemView.getTag();
			}
			String imgurl=QiniuUtil.getImageUrl(dataList.get(position-1).getU_avatar_path());
			ImageLoadUtil.loadCirImage(imgurl, viewHolder.postcard_message_list_item_headport, R.drawable.headavatar, 0);
			// The row position is stored under a resource-id key so onClick can find which
			// comment's author was tapped. The same row view is reused for different positions, so
			// the tag is reset on every bind.
			viewHolder.postcard_message_list_item_headport.setTag(R.string.adapter_position, position);
			viewHolder.postcard_message_list_item_headport.setOnClickListener(this);
			viewHolder.postcard_message_list_item_name.setText(dataList.get(position-1).getU_name());

			// A reply prefix with the replied-to name is added only when that name is non-null and
			// non-empty. Otherwise only the message is shown.
			if(dataList.get(position-1).getRe_u_name()!=null){
				if (!"".equals(dataList.get(position-1).getRe_u_name())) {
					viewHolder.postcard_message_list_item_message.setText("回复 "+dataList.get(position-1).getRe_u_name()+"："+dataList.get(position-1).getPc_message());
				}
				else{
					viewHolder.postcard_message_list_item_message.setText(dataList.get(position-1).getPc_message());
				}
			}
			else{
				viewHolder.postcard_message_list_item_message.setText(dataList.get(position-1).getPc_message());
			}

			// The relative time is set only for numeric timestamps, which are scaled by 1000
			// first. For a non-numeric value, a recycled row keeps its previous text.
			if (CommonAndroid.isNumeric(dataList.get(position-1).getPc_created())) {
				viewHolder.postcard_message_list_item_minute.setText(CommonAndroid.computeFromNowStr(Long.valueOf(dataList.get(position-1).getPc_created()) * 1000));
			}
			return itemView;
		}
		return null;
	}
	class TopHolder{
		ImageView postcard_photos_message_head_iv,
				  postcard_photos_message_head_headport,
				  postcard_photos_message_head_postmark;
		TextView postcard_photos_message_head_position,
				 postcard_photos_message_head_name,
				 postcard_message_head_shared;
		CheckedTextView postcard_message_head_attention,
						postcard_message_head_prize;
	}
	class ViewHolder{
		ImageView postcard_message_list_item_headport;
		TextView postcard_message_list_item_name,
				 postcard_message_list_item_minute,
				 postcard_message_list_item_message;
	}
	/**
	 * Closes the hosting activity through BaseActivity.closeActivity.
	 */
	public void clearHeadView(){
		Log.i("closeActivity", "close");
		mcontext.closeActivity();
	}
	/**
	 * Implemented by the host to react to taps on the header photo.
	 */
	public interface PhotoClick{
		public void photoClick();
	}
	/**
	 * Builds the share title, text and a link carrying the postcard id, then hands them to
	 * UMShareUtils with the app icon as fallback image.
	 */
	private void toShared(){
		String shareTitle="明信片分享——哒哒旅行";
		String shareCon="我分享了一张明信片，快来看看吧（分享自@哒哒旅行App）";
		String shareUrl="http://wap.travelapp.example/wap/postcard/view_postcard?p_id="+getPostInfo().getP_id();

		String image_url="";
		//（照片地址不为空）
		if (!"".equals(postInfo.getP_image_path())) {
			image_url=QiniuUtil.getImageUrl(postInfo.getP_image_path(), GlobalData.SCREEN_WIDTH,GlobalData.SCREEN_WIDTH);
		}
		UMShareUtils.share(mcontext, shareTitle, shareCon, shareUrl, image_url, R.drawable.icon);
	}	
	//关注
	private void Attention(CheckedTextView textview){
		// The toggle comes first, so isChecked below reflects the new state. The label is updated
		// even before the ownership check.
		textview.toggle();
		if (textview.isChecked()) {
			topholder.postcard_message_head_attention.setText(mcontext.getResources().getString(R.string.is_attention));
			topholder.postcard_message_head_attention.setEnabled(true);
		}else {
			topholder.postcard_message_head_attention.setText(mcontext.getResources().getString(R.string.attention));
			topholder.postcard_message_head_attention.setEnabled(true);
		}
		//关注和取消关注
		if (!UserUtil.getLoginUID().equals(getPostInfo().getU_id())) {
			EncryptRequestParams params=new EncryptRequestParams();
			params.put("ua_u_id", getPostInfo().getU_id());
			params.put("u_id", UserUtil.getLoginUID());
			//关注
			if (textview.isChecked()) {
				params.put("attentionflg", "1");
				getPostInfo().setAttentionflg("1");
				textview.setCompoundDrawablePadding(UnitCaseChangeUtil.dip2px(3));
				textview.setText(mcontext.getResources().getString(R.string.is_attention));
			}
			else{//取消关注
				textview.setText(mcontext.getResources().getString(R.string.attention));
				textview.setCompoundDrawablePadding(UnitCaseChangeUtil.dip2px(3));
				params.put("attentionflg", "2");
				getPostInfo().setAttentionflg("2");
			}
			String urlKey = "http://api.travelapp.example/api/user_attention/operate_attention";
			// The server call is asynchronous. The local flag and label were already changed and
			// are not rolled back from the response.
			HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler(){
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
					try {
						jsonObject.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	//点赞
	private void Addfavourt(CheckedTextView textview) {
		// Like works as an optimistic toggle. The checked state, local count, flag and label
		// change before the request is sent. For example, count "5" unchecked becomes checked with
		// 6 and praise_flg "1".
		EncryptRequestParams params=new EncryptRequestParams();
		params.put("p_id", getPostInfo().getP_id());
		params.put("u_id", UserUtil.getLoginUID());
		textview.toggle();
		// parseInt throws NumberFormatException if the stored count is null or not an integer
		// string.
		int favourNum=Integer.parseInt(postInfo.getFavournum());
		if (textview.isChecked()) {
			favourNum++;
			params.put("praise_flg", "1");
			postInfo.setFavourflg("1");
		}
		else{
			favourNum--;
			params.put("praise_flg", "2");
			postInfo.setFavourflg("2");
		}
		textview.setText(favourNum+"");
		// The new count is saved back into postInfo so a later rebind of the header shows the same
		// number.
		postInfo.setFavournum(favourNum+"");
		String urlKey = "http://api.travelapp.example/api/postcard/operate_card_praise";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

			}
		});
	}
	@Override
	public void onClick(View v) {
		// All tappable child views share this listener, and the view id decides the action.
		switch (v.getId()) {
		case R.id.postcard_photos_message_head_iv:
			pc.photoClick();
			break;
		case R.id.postcard_message_list_item_headport://列表头像
			// The tag holds the adapter position, and subtracting 1 skips the header to reach the
			// comment.
			int position = (Integer) v.getTag(R.string.adapter_position);
			Intent intent = new Intent(mcontext,UserIndexActivity.class);
			intent.putExtra("u_id", dataList.get(position-1).getU_id());
			mcontext.intentTo(intent);
			break;
		case R.id.postcard_photos_message_head_headport://头像
			Intent userIndex = new Intent(mcontext,UserIndexActivity.class);
			userIndex.putExtra("u_id", postInfo.getU_id());
			mcontext.intentTo(userIndex);
			break;
		case R.id.postcard_message_head_shared:
			// A static flag on PostcardMessageActivity is set before sharing starts.
			PostcardMessageActivity.isChangeShare=true;
			toShared();
			break;
		case R.id.postcard_message_head_attention://关注
			// Repeats the owner check because the hidden button could still receive a programmatic
			// click.
			if (!UserUtil.getLoginUID().equals(getPostInfo().getU_id())) {
				Attention(topholder.postcard_message_head_attention);
			}
			break;
		case R.id.postcard_message_head_prize:
			Addfavourt(topholder.postcard_message_head_prize);
			break;
		}
	}
}
