/*
 * Drives a three-part detail screen for one reward request. Position 0 is a header built from the
 * HelpModel, position 1 is a horizontal strip of users who took the request, and every later
 * position is one comment. The owning activity supplies the request, the taker list and a flag
 * through the setters, and getView rebuilds the rows from them. The header and taker row holders
 * are kept in fields, so robOrder's callback and setRobview act on whichever header and taker row
 * were bound last. Taking the request posts to the server and reports back through the
 * CommentSuccess callback.
 */
package com.drarilia.ui.help.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.common.Messages;
import com.drarilia.model.HelpCommentModel;
import com.drarilia.model.HelpModel;
import com.drarilia.model.HelpRobModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.help.HelpPrizeActivity;
import com.drarilia.ui.help.interfaces.CommentSuccess;
import com.drarilia.ui.my.UserIndexActivity;
import com.drarilia.util.UMShareUtils;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;
import com.yj.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 悬赏详情适配器
 */
@SuppressLint("InflateParams")
public class HelpShowAdapter extends BaseAdapter {
	/**
	 * Request shown in the header. While it is null, the header layout is returned without any
	 * data or click handlers bound.
	 */
	private HelpModel helpinfo;

	/**
	 * Users who took the request. Null, not an empty list, is what hides the taker row and, for
	 * the owner, shows the edit button.
	 */
	private List<HelpRobModel> HelpRobList;
	private List<HelpCommentModel> HelpCommnetList;

	BaseActivity mcontext;
	private int currentType;
	/**
	 * Holders of the most recently bound taker and header rows, read outside getView by setRobview
	 * and the robOrder callback.
	 */
	private RobViewHolder robHolder = null;
	private TitleViewHolder titleHolder = null;
	private final int TYPE_COUNT = 3;
	private final int FIRST_TYPE = 0;
	private final int SECOND_TYPE = 1;
	private final int OTHERS_TYPE = 2;
	View titleView = null;
	View robView = null;
	View listView = null;
	private CommentSuccess comment;
	/**
	 * When equal to "1", the take button is hidden for users who do not own the request.
	 */
	private String robflg;
	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<HelpRobModel>() {
	}.getType();

	public HelpShowAdapter(Context mcontext,
			List<HelpCommentModel> HelpCommnetList, CommentSuccess comment) {
		// The context must be a BaseActivity, since the cast fails otherwise and its intentTo
		// method is used for every navigation here.
		this.mcontext = (BaseActivity) mcontext;
		this.HelpCommnetList = HelpCommnetList;
		this.comment = comment;
	}

	public HelpModel getHelpinfo() {
		return helpinfo;
	}

	public void setHelpinfo(HelpModel helpinfo) {
		this.helpinfo = helpinfo;

	}

	public List<HelpRobModel> getHelpRobList() {
		return HelpRobList;
	}

	public void setHelpRobList(List<HelpRobModel> helpRobList) {
		HelpRobList = helpRobList;
	}

	@Override
	public int getCount() {
		// Two fixed rows come before the comments, so an empty comment list still gives a header
		// row and a taker row.
		return HelpCommnetList.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return HelpCommnetList.get(position);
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
		int type = 0;
		// Positions 0 and 1 each get their own layout type and all later positions share the
		// comment type, so a recycled view only comes back to a row of the same kind.
		if (position == 0) {
			type = FIRST_TYPE;
		} else if (position == 1) {
			type = SECOND_TYPE;
		} else {
			type = OTHERS_TYPE;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentType = getItemViewType(position);
		// 根据页码进行判断，这是第一种类型，那么加载第一种布局

		if (currentType == FIRST_TYPE) {
			titleView = convertView;
			if (titleView == null) {
				titleView = LayoutInflater.from(mcontext).inflate(
						R.layout.help_show_top, null);
				titleHolder = new TitleViewHolder();
				titleHolder.headeravatar = (ImageView) titleView
						.findViewById(R.id.headeravatar);
				titleHolder.sharebtn = (ImageView) titleView
						.findViewById(R.id.sharebtn);
				titleHolder.time = (TextView) titleView.findViewById(R.id.time);
				titleHolder.username = (TextView) titleView
						.findViewById(R.id.username);
				titleHolder.location = (TextView) titleView
						.findViewById(R.id.location);
				titleHolder.helpmsg = (TextView) titleView
						.findViewById(R.id.helpmsg);
				titleHolder.pricenum = (TextView) titleView
						.findViewById(R.id.pricenum);
				titleHolder.subbtn = (ImageButton) titleView
						.findViewById(R.id.subbtn);
				titleHolder.subview = (LinearLayout) titleView
						.findViewById(R.id.subview);
				titleHolder.editbtn = (TextView) titleView
						.findViewById(R.id.editbtn);
				titleView.setTag(titleHolder);
			} else {
				titleHolder = (TitleViewHolder) titleView.getTag();
			}
			if (null != getHelpinfo()) {
				helpinfo = getHelpinfo();
				// 直接给控件赋值
				String imgurl = QiniuUtil.getImageUrl(helpinfo.getU_avatar_path());
				ImageLoadUtil.loadCirImage(imgurl, titleHolder.headeravatar,
						R.drawable.headavatar, 0);
				titleHolder.headeravatar
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent userIndex = new Intent(
										mcontext, UserIndexActivity.class);
								userIndex.putExtra("u_id", helpinfo.getU_id());
								mcontext.intentTo(userIndex);
							}
						});
				titleHolder.username.setText(helpinfo.getU_name());
				titleHolder.location.setText(helpinfo.getUh_city());
				titleHolder.helpmsg.setText(helpinfo.getUh_description());
				// The creation value is used only when numeric and is multiplied by 1000 before
				// formatting, so 60 becomes 60000. A non-numeric value leaves the time text as it
				// was.
				if (CommonAndroid.isNumeric(helpinfo.getUh_creatd())) {
					titleHolder.time.setText(CommonAndroid.computeFromNowStr(Long.valueOf(helpinfo.getUh_creatd())*1000));
				}
				
				titleHolder.pricenum.setText(helpinfo.getUh_money());
				// 如果是自己
				if (UserUtil.getLoginUID().equals(helpinfo.getU_id())) {
					// 发单
					titleHolder.subbtn.setImageDrawable(mcontext.getResources()
							.getDrawable(R.drawable.sendorder));
					// 如果状态不是3
					if (!"3".equals(helpinfo.getUh_status())) {
						// 没人接取悬赏
						if (null == getHelpRobList()) {
							// For the owner, with the status not "3" and no takers, the edit
							// button is shown and the action strip hidden. Once takers exist, the
							// strip is shown so the request can be sent again.
							titleHolder.editbtn.setVisibility(View.VISIBLE);
							titleHolder.subview.setVisibility(View.GONE);
						} else {
							// 重新发单
							titleHolder.subview.setVisibility(View.VISIBLE);
						}
					}
					// 状态为3 不显示
					else {
						titleHolder.subview.setVisibility(View.GONE);
					}
				} else {
					// For other users the edit button is hidden in every case. The strip shows
					// only when the flag is not "1", the user is not the owner and the status is
					// not "3".
					titleHolder.editbtn.setVisibility(View.GONE);
					titleHolder.subbtn.setImageDrawable(mcontext.getResources()
							.getDrawable(R.drawable.bookorder));
					// 如果抢单了的话 或者是自己 或者状态为3 不显示悬赏按钮
					if ("1".equals(getRobflg())
							|| helpinfo.getU_id().equals(UserUtil.getLoginUID())
                            || "3".equals(helpinfo.getUh_status())) {
						titleHolder.subview.setVisibility(View.GONE);
					} else {
						titleHolder.subview.setVisibility(View.VISIBLE);
					}
				}
				// 点击悬赏
				titleHolder.subbtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The same button opens the prize screen with the current amount and
						// request id for the owner, and sends a take request for anyone else.
						if (UserUtil.getLoginUID().equals(helpinfo.getU_id())) {
							// 重新发单
							Intent i = new Intent(mcontext,
									HelpPrizeActivity.class);
							i.putExtra("prize_num", getHelpinfo()
									.getUh_money());
							i.putExtra("help_id", getHelpinfo().getUh_id());
							mcontext.intentTo(i);
						} else {
							// This blocks repeat taps while the request is in flight. robOrder
							// turns it back on when the request ends.
							titleHolder.subbtn.setClickable(false);
							robOrder();
						}

					}
				});
				titleHolder.sharebtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String shareTitle = "我发布了一个"+ getHelpinfo().getUh_money() +"元的悬赏，求大家帮忙！——示例应用 ";
						String shareCon= null;
                        // The share text is the description cut to its first 32 characters, so a
                        // 40-character description loses its last 8.
                        if (getHelpinfo().getUh_description().length() > 32) {
                            shareCon = getHelpinfo().getUh_description().substring(0,32);
                        }else{
                            shareCon = getHelpinfo().getUh_description();
                        }
						String shareUrl = "http://wap.app.example/wap/help/view_help?uh_id=" + getHelpinfo().getUh_id();
						String image_url="";
						UMShareUtils.share(mcontext, shareTitle, shareCon, shareUrl,image_url,R.drawable.icon);
					}
				});
				titleHolder.editbtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Editing is handed to the activity through the CommentSuccess callback.
						comment.AddPopDone();
					}
				});
			}
			return titleView;
			// 当前页码为第二页，那么就加载第二种布局
		} else if (currentType == SECOND_TYPE) {
			robView = convertView;
			if (robView == null) {
				robView = LayoutInflater.from(mcontext).inflate(
						R.layout.help_show_middle, null);
				robHolder = new RobViewHolder();
				robHolder.roblist = (LinearLayout) robView
						.findViewById(R.id.roblist);
				robHolder.robscroll = (HorizontalScrollView) robView
						.findViewById(R.id.robscroll);
				robHolder.robview_root = robView.findViewById(R.id.robview_root);
				robView.setTag(robHolder);
			} else {
				robHolder = (RobViewHolder) robView.getTag();
			}
			// Each bind of the taker row rebuilds its children from the current list, so changes
			// to the list show on the next redraw.
			if (null == getHelpRobList()) {
				robHolder.robview_root.setVisibility(View.GONE);
			} else {
				robHolder.robview_root.setVisibility(View.VISIBLE);
				setRobview();
			}
			return robView;
		} else {
			listView = convertView;
			ListViewHolder listHolder;
			if (listView == null) {
				listView = LayoutInflater.from(mcontext).inflate(
						R.layout.help_comment_list, null);
				listHolder = new ListViewHolder();
				listHolder.head_left = (ImageView) listView
						.findViewById(R.id.head_left);
				listHolder.name_left = (TextView) listView
						.findViewById(R.id.name_left);
				listHolder.msg_left = (TextView) listView
						.findViewById(R.id.msg_left);
				listHolder.reply = listView
						.findViewById(R.id.reply);
				listHolder.reply_name = (TextView) listView
						.findViewById(R.id.reply_name);
				listView.setTag(listHolder);
			} else {
				listHolder = (ListViewHolder)listView.getTag();
			}
			// Comment rows start at position 2, so the comment index is position minus 2, and
			// position 2 shows the first comment.
			String imgurl = QiniuUtil.getImageUrl(HelpCommnetList.get(position-2)
					.getU_avatar_path());
			// A reply target id of "0" hides the reply part. Any other value shows it with the
			// replied-to user's name.
			if ("0".equals(HelpCommnetList.get(position-2).getUhc_re_u_id())) {
				listHolder.reply.setVisibility(View.GONE);
			} else {
				listHolder.reply.setVisibility(View.VISIBLE);
				listHolder.reply_name.setText(HelpCommnetList.get(position-2).getRe_u_name());
			}

			listHolder.reply_name.setText(HelpCommnetList.get(position-2).getRe_u_name());
			ImageLoadUtil.loadCirImage(imgurl, listHolder.head_left,
					R.drawable.headavatar, 0);
			listHolder.name_left.setText(HelpCommnetList.get(position - 2)
					.getU_name());
			listHolder.msg_left.setText(HelpCommnetList.get(position - 2)
					.getUhc_message());
			// A new listener is set on every bind, so a recycled row opens the page of the comment
			// it now shows.
			listHolder.head_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent userIndex = new Intent(
							mcontext, UserIndexActivity.class);
					userIndex.putExtra("u_id",
							HelpCommnetList.get(position-2).getU_id());
					mcontext.intentTo(userIndex);
				}
			});
			return listView;
		}

	}

	private class TitleViewHolder {
		private ImageView headeravatar, sharebtn;
		private TextView username, time, location, helpmsg, pricenum, editbtn;
		private ImageButton subbtn;
		private LinearLayout subview;
	}

	private class ListViewHolder {
		private ImageView head_left;
		private TextView name_left, msg_left,reply_name;
		private View reply;
	}

	private class RobViewHolder {
		private LinearLayout roblist;
		private HorizontalScrollView robscroll;
		private View robview_root;
	}

	private void robOrder() {
		// 发送至服务器
		EncryptRequestParams params = new EncryptRequestParams();
		// The request id and the logged-in user's id are sent. A response code of 0 shows a
		// success message and notifies the activity, while any other code shows the server's
		// message.
		params.put("uh_id", String.valueOf(getHelpinfo().getUh_id()));
		params.put("u_id", UserSPManager.getCurrentUser().getU_id());
		String urlKey = "http://api.app.example/api/help/add_rob_help";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							titleHolder.subbtn.setClickable(true);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								ToastUtils
										.show(mcontext, Messages.HELP_SUCCESS);
								comment.CommentDone();
							} else {
								ToastUtils.show(mcontext,
										jsonObject.getString("message"));
							}

						} catch (JSONException e) {
							// A response without the expected fields only logs the exception, and
							// onFinish still re-enables the button.
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// A failed request frees the button too, for another try.
						titleHolder.subbtn.setClickable(true);
					}
				});

	}

	private void setData(HelpRobModel Robinfo) {
		List<HelpRobModel> newHelpRobList = new ArrayList<HelpRobModel>();
		newHelpRobList.add(Robinfo);
		// A null list is first replaced by an empty one, then the new taker is inserted at the
		// front before the strip is rebuilt. This needs the taker row to have been bound already,
		// since robHolder is read.
		if (null == getHelpRobList()) {
			setHelpRobList(new ArrayList<HelpRobModel>());
		}
		getHelpRobList().addAll(0, newHelpRobList);
		robHolder.robscroll.setVisibility(View.VISIBLE);
		setRobview();

	}

	private void setRobview() {
		// Old children are removed first so repeated binds do not stack duplicate avatars.
		robHolder.roblist.removeAllViews();
		for (int i = 0; i < getHelpRobList().size(); i++) {
			// The index is copied into a final local so each click listener looks up its own
			// taker.
			final int index = i;
			// Each avatar URL asks for a 70 dp square, converted to pixels for the device.
			String imageurl = QiniuUtil.getImageUrl(getHelpRobList().get(i)
					.getU_avatar_path(), CommonAndroid.dip2px(mcontext, 70),
					CommonAndroid.dip2px(mcontext, 70));
			View robitem_view = LayoutInflater.from(mcontext).inflate(
					R.layout.help_rob_item, null);
			ImageView rob_head = (ImageView) robitem_view
					.findViewById(R.id.rob_head);
			TextView rob_name = (TextView) robitem_view
					.findViewById(R.id.rob_name);
			rob_name.setText(getHelpRobList().get(i).getU_name());
			ImageLoadUtil
					.loadCirImage(imageurl, rob_head, R.drawable.headavatar, 0);
			robitem_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent userIndex = new Intent(
							mcontext, UserIndexActivity.class);
					userIndex.putExtra("u_id", getHelpRobList().get(index)
							.getU_id());
					mcontext.intentTo(userIndex);

				}
			});
			robHolder.roblist.addView(robitem_view);
		}
	}

	public String getRobflg() {
		return robflg;
	}

	public void setRobflg(String robflg) {
		this.robflg = robflg;
	}

}
