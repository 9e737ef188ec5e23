/*
 * Shows the signed-in user's conversation list, or a login prompt when no user id is set. onCreate
 * and onResume build the screen through initViews, which picks one of the two layouts and, when
 * logged in, creates the list, its adapter and the row click handlers. onResume rebuilds the views
 * if the login state has changed. loadConversations reads conversations and cached user info from
 * local storage and pins the assistant entry to the top. On the first logged-in resume it also
 * asks the server for fresh names and avatars. notifyNewIm lets other code schedule a debounced
 * reload through a static handler that holds the activity weakly.
 */
package com.yj.chat.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yj.R;
import com.yj.chat.IMConstants;
import com.yj.chat.bean.Conversation;
import com.yj.chat.bean.UserInfo;
import com.yj.chat.db.ChatMessageDbAdapter;
import com.yj.chat.db.ConversationDbAdapter;
import com.yj.chat.db.UserInfoDbAdapter;
import com.yj.chat.imbase.APPDataBridge;
import com.yj.chat.imbase.IMMain;
import com.yj.chat.util.ChatUtils;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;
import com.yj.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgMainActivity extends IMBaseActivity implements
		View.OnClickListener {
	private TextView btn_pre;
	private TextView title;
	/**
	 * Message code shared by notifyNewIm and MHandler to request a reload of the list.
	 */
	private static final int UPDATE_IM = 0x0b;
	/**
	 * Static so the static notifyNewIm can reach it; each onCreate replaces it with a handler
	 * bound to the new activity.
	 */
	private static MHandler mHandler;
	/**
	 * Maps user id to the name and avatar shown in rows; filled from the database in
	 * loadConversations and merged with server data in updateUserInfo.
	 */
	private Map<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();
	/**
	 * Login state as last seen, compared in onResume to detect a login or logout that happened
	 * while the screen was away.
	 */
	private boolean loginStatus;
	private boolean mIsDirty = false;
	private TextView btn_next;
	/**
	 * Created only in the logged-in branch of initViews and refilled in place, so the adapter
	 * always reads this same list.
	 */
	private List<Conversation> mConversationList;
	private ConversationAdapter mConversationAdapter;
	private ListView mListView;
	/**
	 * True between onResume and onPause; notifyNewIm schedules reloads only while it is true.
	 */
	public static boolean mIsFront = false;
	/**
	 * Makes only the first logged-in resume pass true to loadConversations, so the server refresh
	 * of user info runs once per activity.
	 */
	private boolean isFirstResume = true;
	/**
	 * Fixed entry kept at the top of the list and never deletable.
	 */
	private UserInfo ddzsInfo = new UserInfo("xiaomishu", "哒哒助手","dadazhushou");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_main);

		// Recorded before initViews so onResume can compare against it.
		loginStatus = isLogin();
		mHandler = new MHandler(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsFront = true;
		// The login state changed since the last check, so the layouts and list must be rebuilt
		// before loading.
		if (loginStatus != isLogin()) {
			initViews();
			loginStatus = isLogin();
		}

		if (isLogin()) {
			loadConversations(isFirstResume);
			isFirstResume = false;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsFront = false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_pre) {
			closeActivity();
		} else if (id == R.id.btn_next) {
			if (!isLogin()) {
				jumpToLogin();
			}
		} else if (id == R.id.login_button) {
			jumpToLogin();
		}
	}

	private boolean isLogin() {
		// Logged in means APPDataBridge holds a non-empty user id.
		if (StringUtil.isNotEmpty(APPDataBridge.getUserId())) {
			return true;
		} else {
			return false;
		}
	}

	private void loadConversations(boolean isUpdateUserInfo) {
		// The whole map is replaced on each load; server updates from earlier loads survive
		// because updateUserInfo also writes them to the database.
		userInfoMap = UserInfoDbAdapter.getInstance().getAll();
		// The assistant's built-in info overrides any stored entry with the same id.
		userInfoMap.put(ddzsInfo.getuId(), ddzsInfo);
		List<Conversation> converList = ConversationDbAdapter.getInstance()
				.getConversationsSortByTime(APPDataBridge.getUserId());
		Conversation ddzs = null;
		// Moves an existing assistant conversation to index 0. The loop breaks right after
		// changing the list, so the iterator is not advanced again.
		for (Conversation itemCon : converList) {
			if (ddzsInfo.getuId().equals(itemCon.getChatToUID())) {
				ddzs = itemCon;
				ddzs.setChatToUName(ddzsInfo.getuName());
				converList.remove(ddzs);
				converList.add(0, ddzs);
				break;
			}
		}

		// With no stored assistant conversation, an empty placeholder is inserted so row 0 is
		// still the assistant, which the long-click handler relies on.
		if (ddzs == null) {
			Conversation con = new Conversation();
			con.setChatToUID(ddzsInfo.getuId());
			con.setChatToUName(ddzsInfo.getuName());
			con.setLastMsgText("");
			converList.add(0, con);
		}

		// Clearing and refilling keeps the list instance the adapter reads.
		mConversationList.clear();
		mConversationList.addAll(converList);

		mConversationAdapter.notifyDataSetChanged();
		mIsDirty = false;

		if (isUpdateUserInfo) {
			updateUserInfo();
		}
	}

	private void updateUserInfo() {
		if (mConversationList.size() > 0) {
			// Joins ids with "|" and drops the trailing separator, e.g. "a|b|" becomes "a|b".
			StringBuilder uIdsb = new StringBuilder("");
			for (Conversation con : mConversationList) {
				uIdsb.append(con.getChatToUID()).append("|");
			}
			EncryptRequestParams params = new EncryptRequestParams();
			params.put(
					"u_access_id",
					uIdsb.toString().substring(0,
							uIdsb.toString().length() - 1));
			HttpCacheUtil.getDatafromUrl(IMConstants.getUpdateUserInfoURL(),
					params.getRequestParams(), new FirstCacheHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("code");
								// A code of 0 marks success; each returned entry is then compared
								// with the cached one.
								if (code == 0) {
									JSONArray avatars = jsonObject
											.getJSONArray("data");
									boolean isRefresh = false;
									for (int i = 0; i < avatars.length(); i++) {
										JSONObject obj = avatars
												.getJSONObject(i);
										String uId = obj
												.getString("u_access_id");
										String uName = TextUtils.isEmpty(obj
												.getString("u_name")) ? ""
												: obj.getString("u_name");
										String avatarPath = TextUtils
												.isEmpty(obj
														.getString("u_avatar_path")) ? ""
												: obj.getString("u_avatar_path");

										UserInfo uInfo = userInfoMap.get(uId);

										boolean newAvatarTag = false;
										// A known user is marked changed when either the name or
										// the avatar path differs from the cached values.
										if (uInfo != null
												&& !(uName.equals(userInfoMap
														.get(uId).getuName()) && avatarPath
														.equals(userInfoMap
																.get(uId)
																.getAvatarUrl()))) {
											newAvatarTag = true;
										}

										// Unknown or changed users are stored in both the map and
										// the database, and the list is redrawn once after the
										// whole array is processed.
										if (uInfo == null || newAvatarTag) {
											userInfoMap.put(uId, new UserInfo(
													uId, uName, avatarPath));
											UserInfoDbAdapter.getInstance()
													.insertOrUpdate(
															new UserInfo(uId,
																	uName,
																	avatarPath));
											isRefresh = true;
										}
									}

									if (isRefresh) {
										mConversationAdapter
												.notifyDataSetChanged();
									}

								}
							} catch (JSONException e) {
								// A JSON error stops processing the rest of the response; entries
								// already applied remain.
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 初始化MsgMainActivity下的控件
	 */
	private void initViews() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.msg_title);

		// Logged out: the list fields are not created here, so loadConversations must only run
		// after a login check, as onResume does.
		if (!isLogin()) {
			Button login_button = (Button) findViewById(R.id.login_button);
			login_button.setOnClickListener(this);
			ScrollView noLoginll = (ScrollView) findViewById(R.id.nologin_layout);
			noLoginll.setVisibility(View.VISIBLE);
			FrameLayout Loginll = (FrameLayout) findViewById(R.id.login_layout);
			Loginll.setVisibility(View.GONE);

			btn_next = (TextView) findViewById(R.id.btn_next);
			btn_next.setVisibility(View.GONE);
		} else {
			ScrollView noLoginll = (ScrollView) findViewById(R.id.nologin_layout);
			noLoginll.setVisibility(View.GONE);
			FrameLayout Loginll = (FrameLayout) findViewById(R.id.login_layout);
			Loginll.setVisibility(View.VISIBLE);

			btn_next = (TextView) findViewById(R.id.btn_next);
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setOnClickListener(this);

			// Each logged-in rebuild creates a new list and adapter, which loadConversations then
			// fills.
			mConversationList = new ArrayList<Conversation>();
			mListView = (ListView) findViewById(R.id.threads_lv);
			mConversationAdapter = new ConversationAdapter();
			mListView.setAdapter(mConversationAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// open the chat with the chat mate
					// 更改聊天记录阅读状态
					jumpToChat(mConversationList.get(position));
					// After opening the chat, the messages and the conversation are marked read
					// and the unread total is recomputed. The badge of the tapped row is hidden
					// directly, without reloading the list.
					ChatMessageDbAdapter.getInstance()
							.updateAllChatMessageAsRead(
									mConversationList.get(position)
											.getChatToUID(),APPDataBridge.getUserId());
					ConversationDbAdapter.getInstance().updateAsRead(
							mConversationList.get(position));
					IMMain.getInstance().updateUnreadCount();
					ConversationAdapter.Holder holder = (ConversationAdapter.Holder) view
							.getTag();
					holder.converstion_badge.setVisibility(View.GONE);
				}
			});

			mListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						// the first item (the assistant) cannot be deleted
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 holds the assistant entry, so long-pressing it does
							// nothing but still consumes the event.
							if (position != 0) {
								delete(position);
							}
							return true;
						}
					});
		}

	}

	public static void notifyNewIm() {
		// Only while visible. Removing the pending message first collapses bursts into one reload:
		// calls at 0, 100 and 200 ms lead to a single reload at 500 ms.
		if (mHandler != null && mIsFront) {
			mHandler.removeMessages(UPDATE_IM);
			mHandler.sendEmptyMessageDelayed(UPDATE_IM, 300);
		}
	}

	private void jumpToLogin() {
	}

	private void jumpToChat(Conversation con) {
		if (con != null) {
			String uID  = con.getChatToUID();
			// Falls back to an empty avatar and the conversation's own name when the user is not
			// in the map.
			String avatarURL = userInfoMap.get(uID) == null ? "" : userInfoMap
				.get(con.getChatToUID()).getAvatarUrl();
			String uName = userInfoMap.get(uID) == null ? con
					.getChatToUName() : userInfoMap.get(uID).getuName() ;
			Intent intent = new Intent();
			intent.setClass(MsgMainActivity.this, ChatActivity.class);
			intent.putExtra("chat_to_user_id", uID);
			intent.putExtra("chat_to_user_name", uName);
			intent.putExtra("chat_to_user_avatar", avatarURL);
			intentTo(intent);
		}
	}

	private AlertDialog mAlertDialog;

	private void delete(final int position) {
		System.out.println(MsgMainActivity.this);
		// The dialog is built once and reused; its buttons get new listeners on each call, so they
		// act on the current position.
		if (mAlertDialog == null) {
			mAlertDialog = new AlertDialog.Builder(MsgMainActivity.this)
					.create();

		}

		mAlertDialog.show();
		// The custom layout is set after show() so it replaces the content the AlertDialog sets up
		// when first shown.
		mAlertDialog.getWindow().setContentView(R.layout.msg_delete_confirm);
		((TextView) mAlertDialog.getWindow().findViewById(R.id.delete_des))
				.setText("确认要删除对话？");
		mAlertDialog.getWindow().findViewById(R.id.delete)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the stored conversation and its messages, updates the unread
						// total, then drops the row at the same position from the list.
						ConversationDbAdapter.getInstance()
								.deleteChatMsgsOfAccount(
										mConversationList.get(position));
						ChatMessageDbAdapter.getInstance()
								.deleteChatMsgsOfAccount(
										mConversationList.get(position)
												.getChatToUID(),
										APPDataBridge.getUserId());
						IMMain.getInstance().updateUnreadCount();
						mConversationList.remove(position);
						mConversationAdapter.notifyDataSetChanged();
						mListView.invalidate();
						mAlertDialog.dismiss();
					}
				});
		mAlertDialog.getWindow().findViewById(R.id.delete_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Requires mConversationList to exist, which holds only after a logged-in initViews.
			return mConversationList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are not exposed through getItem or getItemId; the click handlers index
			// mConversationList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Inflates a row once and keeps its child views in a Holder tag, so recycled rows skip
			// the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(MsgMainActivity.this)
						.inflate(R.layout.msg_conversation_item, null);
				holder = new Holder();
				holder.conversation_avatar = (ImageView) convertView
						.findViewById(R.id.conversation_avatar);
				holder.chatToName = (TextView) convertView
						.findViewById(R.id.conversation_chat_to_name);
				holder.body = (TextView) convertView
						.findViewById(R.id.conversation_text);
				holder.time = (TextView) convertView
						.findViewById(R.id.conversation_time);
				holder.converstion_badge = (TextView) convertView
						.findViewById(R.id.converstion_badge);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Conversation con = mConversationList.get(position);
			int count = con.getUnreadCount();
			String uID = con.getChatToUID();

			if (count > 0) {
				holder.converstion_badge.setVisibility(View.VISIBLE);
				// Counts of 100 or more show "99+", e.g. 7 shows "7" and 150 shows "99+".
				if (count >= 100) {
					holder.converstion_badge.setText("99+");
				} else {
					holder.converstion_badge.setText(count + "");
				}
			} else {
				holder.converstion_badge.setVisibility(View.GONE);
			}

			// Prefers a non-empty cached name; otherwise uses the name stored on the conversation.
			String toName = userInfoMap.get(uID) == null
					|| TextUtils.isEmpty(userInfoMap.get(uID).getuName()) ? con
					.getChatToUName() : userInfoMap.get(uID).getuName();

			holder.chatToName.setText(toName);
			String msgBody = con.getLastMsgText();
			holder.body.setText(msgBody);
			// A last-message time of 0 shows no time, as for the assistant placeholder before any
			// message.
			if (0 == con.getLastMsgTime()) {
				holder.time.setText("");
			} else {
				holder.time.setText(ChatUtils.computeFromNowStr(con
						.getLastMsgTime()));
			}

			// Avatar size in pixels, passed to QiniuUtil as both width and height of the requested
			// image.
			int hw = getResources().getDimensionPixelSize(
					R.dimen.msg_chat_avatar);
			if (userInfoMap.get(uID) != null
					&& !TextUtils.isEmpty(userInfoMap.get(uID).getAvatarUrl())) {
				ImageLoadUtil.loadCirImage(QiniuUtil.getImageUrl(userInfoMap
						.get(uID).getAvatarUrl(), hw, hw),
						holder.conversation_avatar, R.drawable.im_avatar_default,
						0);
			} else {
				ImageLoadUtil.loadCirImage(holder.conversation_avatar,
						R.drawable.im_avatar_default, 0);
			}

			return convertView;
		}

		class Holder {
			ImageView conversation_avatar;
			TextView chatToName;
			TextView body;
			TextView time;
			TextView converstion_badge;
		}

	}

	static class MHandler extends Handler {

		/**
		 * Weak so a pending delayed message does not keep a finished activity in memory.
		 */
		WeakReference<MsgMainActivity> activityRef;

		public MHandler(MsgMainActivity activity) {
			activityRef = new WeakReference<MsgMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				switch (msg.what) {
				case UPDATE_IM:
					// If no user id is set any more, the list is emptied instead of reloaded.
					if (!StringUtil.isEmpty(APPDataBridge.getUserId())) {
						activityRef.get().loadConversations(false);
					} else {
						activityRef.get().mConversationList.clear();
						activityRef.get().mConversationAdapter.notifyDataSetChanged();
					}
					break;
				}
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Runs the same path as tapping the back button in the title bar before the default back
		// handling.
		btn_pre.performClick();
		super.onBackPressed();
	}

}
