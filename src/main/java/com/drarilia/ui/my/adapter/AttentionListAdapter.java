/*
 * Shows a list of users, each with an avatar, a name and a short text, plus either a follow or an
 * unfollow button chosen by the model's flag. A tap swaps the two buttons at once, writes the new
 * flag into the model and sends the change through operate_attention. If the server then answers
 * with a nonzero code, that user's flags are turned back and the list is redrawn. The adapter
 * keeps and changes the caller's own list object, so the caller sees every flag change.
 */
package com.drarilia.ui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.AttentionModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.util.UserUtil;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionListAdapter extends BaseAdapter {
	private List<AttentionModel> ListData; // 传入的数据
	BaseActivity mcontext;

	/**
	 * The context is cast to BaseActivity, so any other Context type throws ClassCastException
	 * here.
	 */
	public AttentionListAdapter(Context context, List<AttentionModel> attentionList,
			int attention_type) {
		this.mcontext = (BaseActivity) context;
		this.ListData = attentionList;
	}

	public int getCount() {
		return ListData.size();
	}

	public Object getItem(int position) {
		return ListData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListViewHolder listHolder;
		View listView = convertView;

		// A row is inflated only when the list has no recycled view to offer, and its child views
		// are cached in a ListViewHolder stored as the row's tag.
		if (listView == null) {
			listView = LayoutInflater.from(mcontext).inflate(
					R.layout.attention_list_item, null);
			listHolder = new ListViewHolder();
			listHolder.headavatar = (ImageView) listView
					.findViewById(R.id.headavatar);
			listHolder.name = (TextView) listView.findViewById(R.id.name);
			listHolder.dream = (TextView) listView.findViewById(R.id.dream);
			listHolder.attention = (Button) listView
					.findViewById(R.id.attention_btn);
			listHolder.cancel_attention = (Button) listView
					.findViewById(R.id.cancel_attention);
			listView.setTag(listHolder);
		} else {
			listHolder = (ListViewHolder) listView.getTag();
		}

		// 头像
		String imgurl = QiniuUtil
				.getImageUrl(ListData.get(position).getU_avatar_path());
		// An exception while starting the avatar load is caught and ignored, so the name, text and
		// buttons are still filled in.
		try {
			ImageLoadUtil.loadCirImage(imgurl, listHolder.headavatar,
					R.drawable.headavatar, 0);
		} catch (Exception e) {

		}

		// 姓名
		listHolder.name.setText(ListData.get(position).getU_name());

		// 梦想
		listHolder.dream.setText(ListData.get(position).getU_dream());

		// 关注标志
		if ("1".equals(ListData.get(position).getFlg())) {
			listHolder.attention.setVisibility(View.GONE);
			listHolder.cancel_attention.setVisibility(View.VISIBLE);
		} else {
			listHolder.attention.setVisibility(View.VISIBLE);
			listHolder.cancel_attention.setVisibility(View.GONE);
		}

		// Final copies let the anonymous listeners below reach this row's buttons.
		final Button add = listHolder.attention;
		final Button cancel = listHolder.cancel_attention;

		// Listeners are set again on every bind, so a recycled row's buttons act on the position
		// it shows now.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A follow tap on the logged-in user's own row does nothing.
				if (!UserUtil.getLoginUID().equals(
						ListData.get(position).getU_id())) {
					// The buttons and the flag change before the request is sent, and are turned
					// back only if the server refuses.
					add.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
					operate_attention(ListData.get(position).getU_id(), "1");
					ListData.get(position).setFlg("1");
				}

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel.setVisibility(View.GONE);
				add.setVisibility(View.VISIBLE);
				operate_attention(ListData.get(position).getU_id(), "2");
				ListData.get(position).setFlg("2");
			}
		});

		return listView;
	}

	/**
	 * Sends "1" (follow) or "2" (unfollow) for ua_u_id on behalf of the logged-in user. A refused
	 * request turns that user's rows back to the state before the tap.
	 */
	private void operate_attention(final String ua_u_id, final String attentionflg) {
		EncryptRequestParams p = new EncryptRequestParams();
		p.put("u_id", UserUtil.getLoginUID());
		p.put("ua_u_id", ua_u_id);
		p.put("attentionflg", attentionflg + "");
		String url = "http://api.service.example/api/user_attention/operate_attention";

		HttpCacheUtil.getDatafromUrl(url, p.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							// Any code other than 0 counts as a refusal, and every row of that
							// user gets the opposite of the requested flag. For example, a refused
							// "1" sets those flags to "2", and notifyDataSetChanged redraws their
							// buttons. A reply with no "code" field throws JSONException, which is
							// only printed, so nothing is reverted.
							if (jsonObject.getInt("code") != 0) {
								for (AttentionModel m : ListData)
									if (ua_u_id.equals(m.getU_id()))
										m.setFlg("1".equals(attentionflg) ? "2" : "1");
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	private class ListViewHolder {
		ImageView headavatar;
		TextView name;
		TextView dream;
		Button attention;
		Button cancel_attention;
	}

}
