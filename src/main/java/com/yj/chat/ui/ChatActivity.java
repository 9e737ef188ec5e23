/*
 * Runs a one-to-one text chat screen with the user whose uid arrives in the intent, keeping the
 * shown history in a ChatMessagesList that also feeds the list adapter. onCreate reads the intent
 * extras, then wires clicks, views and a static Handler before loading stored messages on a
 * background task. Sending adds the message under a random temporary id at once, and the IM send
 * callback later reports success or failure through the static notify methods, which post to that
 * Handler. The Handler applies received, sent and failed messages to both the list and the
 * database on the main thread. Static fields tell other code whether this screen is in front and
 * whose chat it shows.
 */
package com.yj.chat.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yj.R;
import com.yj.chat.bean.ChatMessage;
import com.yj.chat.bean.ChatMessagesList;
import com.yj.chat.bean.Conversation;
import com.yj.chat.bean.MessageType;
import com.yj.chat.bean.UserInfo;
import com.yj.chat.db.ChatMessageDbAdapter;
import com.yj.chat.db.ConversationDbAdapter;
import com.yj.chat.db.UserInfoDbAdapter;
import com.yj.chat.imbase.APPDataBridge;
import com.yj.chat.imbase.IMMain;
import com.yj.chat.imbase.MessageSendCallBack;
import com.yj.chat.widget.XListView;
import com.yj.util.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements the XListView listener so that pulling down loads an older page of history; pulling
 * up to load more is turned off.
 */
public class ChatActivity extends IMBaseActivity implements XListView.IXListViewListener {

	/**
	 * Intent extra keys; the uid is required, while a missing or empty name or avatar becomes an
	 * empty string.
	 */
	public static final String EXTRA_KEY_UID = "chat_to_user_id";
	public static final String EXTRA_KEY_UNAME = "chat_to_user_name";
	public static final String EXTRA_KEY_AVATAR = "chat_to_user_avatar";

	private ChatMessagesList mMsgList = new ChatMessagesList();
	private ChatAdapter mListAdapter;
	private XListView mListView;
	private EditText mInputEt;
	private Button mSendBtn;

	private TextView btn_next;
	private TextView btn_pre;
	private TextView title;

	/**
	 * Page size: loadMsg tops up the unread messages to this many with older stored ones.
	 */
	private int msgPageCount = 20;// 每页消息条数

	/**
	 * Handler message codes; the static notify methods below send each one with a 100 ms delay.
	 */
	private static final int MSG_RECEIVE = 100;
	private static final int MSG_SENDE_SUCCESS = 101;
	private static final int MSG_SENDE_FAILURE = 102;

	private OnClickListener mClickListener;

	private String mChatToUID;
	private String mChatToUName;
	private String mChatToAvatar;

	/**
	 * Static so the static notify methods can reach the current screen's Handler; until
	 * initHandler sets it, they drop every notification.
	 */
	private static Handler mHandler;

	/**
	 * True while the window has focus; onResume also sets it, and isInFront reads it.
	 */
	private static boolean mIsFront = false;
	/**
	 * Uid of the open chat, set in onStart and reset to an empty string in onDestroy.
	 */
	public static String CHAT_TO_UID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.msg_chat);

		initData();
		// finish() does not end onCreate, so setup is skipped here when no or an empty uid came
		// with the intent.
		if (!TextUtils.isEmpty(mChatToUID)) {// 跳转后中途退出，不继续任何初始化步骤,跳转失败已在initData方法里解决
			initClickListener();
			initView();
			initHandler();
			loadMsg();
		}
	}

	public static boolean isInFront() {
		return mIsFront;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mMsgList.destroy();

		CHAT_TO_UID = "";
	}

	/**
	 * 跳转到个人主页
	 * 
	 * @param toUid
	 */
	public void jumpToMyPage(String toUid) {
		// Avatar taps go to whatever handler IMMain holds; with none set, nothing happens.
		if (IMMain.getmIMHandler() != null) {
			IMMain.getmIMHandler().onChatAvatarClick(this, toUid);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);

		title = (TextView) findViewById(R.id.title);

		title.setText(mChatToUName);

		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(mClickListener);
		btn_next.setVisibility(View.GONE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(mClickListener);

		mInputEt = (EditText) findViewById(R.id.chat_input_et);
		mInputEt.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down the keyboard is shown and the list jumps to the last message;
				// returning false lets the EditText still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showKeywordMethod(v);
					// 消息列表滑到最后一条
					if (mMsgList.getMsgList() != null
							&& mMsgList.getMsgList().size() - 1 >= 0) {
						mListView.setSelection(mMsgList.size() - 1);
					}
				}
				return false;
			}
		});
		mSendBtn = (Button) findViewById(R.id.chat_send_btn);
		mSendBtn.setEnabled(true);
		mSendBtn.setOnClickListener(mClickListener);
		mListView = (XListView) findViewById(R.id.chat_lv);
		mListView.setXListViewListener(this);
		// Only pull-to-refresh is used; onLoadMore just resets the footer.
		mListView.setPullLoadEnable(false);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setAdapter(mListAdapter);
		// Any touch on the list hides the keyboard; returning false keeps scrolling working.
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeywordMethod();
				return false;
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mChatToUID = getIntent().getStringExtra(EXTRA_KEY_UID);
		// A null or empty name or avatar is kept as an empty string, so UserInfo and the adapter
		// get no null for them.
		mChatToUName = TextUtils.isEmpty(getIntent().getStringExtra(
				EXTRA_KEY_UNAME)) ? "" : getIntent().getStringExtra(
				EXTRA_KEY_UNAME);
		mChatToAvatar = TextUtils.isEmpty(getIntent().getStringExtra(
				EXTRA_KEY_AVATAR)) ? "" : getIntent().getStringExtra(
				EXTRA_KEY_AVATAR);

		if (!TextUtils.isEmpty(mChatToUID)) {
			// Saves the name and avatar passed in for this uid in the user table before the screen
			// is set up.
			UserInfoDbAdapter.getInstance().insertOrUpdate(
					new UserInfo(mChatToUID, mChatToUName, mChatToAvatar));
		}

		if (TextUtils.isEmpty(mChatToUID)) {
			finish();
		} else {
			mListAdapter = new ChatAdapter(this, mMsgList.getMsgList(),
					APPDataBridge.getAvatarURL(), mChatToAvatar);
		}
	}

	private void loadMsg() {
		AsyncTask<Void, Void, List<ChatMessage>> loadTask = new AsyncTask<Void, Void, List<ChatMessage>>() {

			@Override
			protected List<ChatMessage> doInBackground(Void... params) {
				// 先加载所有未读信息
				List<ChatMessage> msgList = new ArrayList<ChatMessage>();
				// 加载所有未读和最近聊天记录
				msgList = ChatMessageDbAdapter.getInstance()
						.getAllUnReadChatMsgsOfAccount(mChatToUID,
								APPDataBridge.getUserId());
				// Unread messages come first; if there are fewer than msgPageCount, the page is
				// filled with stored messages, passing the number already shown as the offset. For
				// example 5 unread on the first load gives moreMsgCount 15 from offset 0, while 20
				// or more unread reads no older ones.
				int moreMsgCount = msgPageCount - msgList.size();
				if (moreMsgCount > 0) {
					List<ChatMessage> list = ChatMessageDbAdapter.getInstance()
							.getChatMsgsOfAccountOrderByTime(mChatToUID,
									mMsgList.size(), APPDataBridge.getUserId());
					msgList.addAll(list);
				}
				try {
					// 已有消息时（加载更多）稍作延迟
					if (mMsgList.size() > 0) {
						// Only loads after the first, from pull-to-refresh, wait 500 ms before
						// returning.
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return msgList;
			}

			@Override
			protected void onPostExecute(List<ChatMessage> result) {
				if (mMsgList != null) {
					int tmpSize = mMsgList.size();
					mMsgList.addMsgList(result);
					// Sorting after adding puts the new page in order with the messages already
					// shown.
					mMsgList.sortMsgList();
					mListAdapter.notifyDataSetChanged();
					if (tmpSize > 0) {
						// 加载更多
						mListView.setSelection(mMsgList.size() - tmpSize);
					} else {
						moveToLast();
					}
				}
				// Ends the pull-to-refresh header whether or not anything was loaded.
				mListView.stopRefresh();
			}

		};
		loadTask.execute();
	}

	/**
	 * 初始化Handler
	 */
	private void initHandler() {
		// Created for each screen, replacing any earlier one in the static field.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {

					switch (msg.what) {
					case MSG_RECEIVE: {

						ChatMessage chatMsg = (ChatMessage) msg.obj;
						if (null != chatMsg) {
							synchronized (mMsgList) {
								// Appends at the end; the lock on mMsgList covers only the add.
								mMsgList.addMsg(mMsgList.size(), chatMsg);
							}

							// The sender's own new messages arrive here too, from sendTextMsg, so
							// each shown message is stored and updates the conversation row.
							ChatMessageDbAdapter.getInstance().insertChatMessage(
									chatMsg);

							Conversation conv = Conversation.getConversation(
									chatMsg, mChatToUID, mChatToUName);
							ConversationDbAdapter.getInstance().insertOrUpdate(
									conv);

							mListAdapter.notifyDataSetChanged();
							moveToLast();
						}
						break;
					}
					case MSG_SENDE_SUCCESS: {

						Object[] objs = (Object[]) msg.obj;
						String tmpMsgId = (String) objs[0];
						ChatMessage sendSucChatMsg = (ChatMessage) objs[1];
						// The temp id from sendTextMsg finds the pending message; if the map no
						// longer holds it, the success is ignored.
						ChatMessage sendingChatMsg = mMsgList.getMsgMap().get(
								tmpMsgId);
						if (sendingChatMsg != null) {
							mMsgList.updateMsg(tmpMsgId, sendSucChatMsg);

							// The database row under the temp id is removed and sendingChatMsg,
							// looked up before updateMsg, is inserted in its place.
							ChatMessageDbAdapter.getInstance().deleteChatMsgs(
									tmpMsgId);
							ChatMessageDbAdapter.getInstance().insertChatMessage(
									sendingChatMsg);

							Conversation conv = Conversation.getConversation(
									sendSucChatMsg, mChatToUID, mChatToUName);
							ConversationDbAdapter.getInstance().insertOrUpdate(
									conv);

							mListAdapter.notifyDataSetChanged();
						}
						break;
					}
					case MSG_SENDE_FAILURE: {
						String msgId = (String) msg.obj;

						ChatMessage chatMsg = mMsgList.getMsgMap().get(msgId);
						if (chatMsg != null) {
							// Marks the pending message failed in memory and in the database so
							// the adapter can show it; reSendMsg takes the same temp id.
							chatMsg.setSendStatus(ChatMessage.SEND_FAILURE);
							ChatMessageDbAdapter.getInstance()
									.updateChatMessage(chatMsg);
							mListAdapter.notifyDataSetChanged();
						}
						break;
					}
					default:
						break;
					}

				}
			}
		};
	}

	/**
	 * 接收新消息
	 * 
	 * @param newMsg
	 */
	public static void notifyRecieveNewMsg(ChatMessage newMsg) {
		Message msg;
		if (mHandler != null) {
			// Every call is delivered, also several made within the 100 ms delay.
			msg = mHandler.obtainMessage(MSG_RECEIVE, newMsg);
			mHandler.sendMessageDelayed(msg, 100);
		}
	}

	/**
	 * 消息发送成功
	 * 
	 * @param sendMessage
	 */
	public static void notifyMsgSendSusscess(String tmpMsgId,
			ChatMessage sendMessage) {
		Message msg;
		if (mHandler != null) {
			// Carries the temp id and the server's message as an Object[] that MSG_SENDE_SUCCESS
			// unpacks in this order.
			Object[] objs = { tmpMsgId, sendMessage };
			msg = mHandler.obtainMessage(MSG_SENDE_SUCCESS, objs);
			mHandler.sendMessageDelayed(msg, 100);
		}
	}

	/**
	 * 消息发送失败
	 * 
	 * @param tmpMsgId
	 */
	public static void notifyMsgSendFailure(String tmpMsgId) {
		Message msg;
		if (mHandler != null) {
			msg = mHandler.obtainMessage(MSG_SENDE_FAILURE, tmpMsgId);
			mHandler.sendMessageDelayed(msg, 100);
		}
	}

	/**
	 * 告知Listview移至最后一行
	 */
	private void moveToLast() {
		mListView.post(new Runnable() {

			@Override
			public void run() {
				// Posted so the selection runs after the list has taken the new rows; selecting
				// getCount() goes to the end of the list.
				mListView.setSelection(mListAdapter.getCount());
			}
		});
	}

	/**
	 * 初始化控件点击事件
	 */
	private void initClickListener() {

		mClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int vId = v.getId();

				if (vId == R.id.chat_send_btn) // 发送文字
				{
					onClickSend();
				} // 关闭页面
				else if (vId == R.id.btn_pre) {
					closeActivity();
				}
			}
		};
	}

	/*
	 * 获取正在聊天的会话ID
	 */
	private String getConversationId() {
		// Stays an empty string when no shown message has a conv id, as in a chat with no history;
		// otherwise the newest non-empty one found searching backwards wins.
		String convId = "";
		if (mMsgList.size() > 0) {
			List<ChatMessage> msgs = mMsgList.getMsgList();
			// 从最后一条消息往前找第一个不为空的convId
			for (int i = msgs.size() - 1; i > 0; i--) {
				if (!TextUtils.isEmpty(msgs.get(i).getConvId())) {
					convId = msgs.get(i).getConvId();
					break;
				}
			}
		}

		return convId;
	}

	/**
	 * @param text
	 *            发送文本消息
	 */
	private void sendTextMsg(final String text) {
		// The random id marks the message until the server answers; both callbacks use it to find
		// the same message again.
		final String tmpMsgId = UUID.randomUUID().toString();
		final ChatMessage sendChatMsg = new ChatMessage(getConversationId(),
				tmpMsgId, mChatToUID, MessageType.text, text);

		// The message is shown and stored through the Handler 100 ms later, without waiting for
		// the network send.
		notifyRecieveNewMsg(sendChatMsg);

		IMMain.getInstance().sendMsg(sendChatMsg, new MessageSendCallBack() {

			@Override
			public void onSuccess(ChatMessage chatMsg) {
				notifyMsgSendSusscess(tmpMsgId, chatMsg);
				FileLog.e(text + " - 发送成功");
			}

			@Override
			public void onFailure() {
				notifyMsgSendFailure(tmpMsgId);
				FileLog.e(text + " - 发送失败");
			}
		});

	}

	/**
	 * @param tmpMsgId
	 *            重新发消息
	 */
	public void reSendMsg(final String tmpMsgId) {
		// tmpMsgId must still be in the list's map; the message is sent again as it is, and the
		// result takes the same success and failure path as a first send.
		ChatMessage chatMsg = mMsgList.getMsgMap().get(tmpMsgId);
		final String content = chatMsg.getContent();
		IMMain.getInstance().sendMsg(chatMsg, new MessageSendCallBack() {

			@Override
			public void onSuccess(ChatMessage chatMsg) {
				notifyMsgSendSusscess(tmpMsgId, chatMsg);
				FileLog.e(content + " - 发送成功");
			}

			@Override
			public void onFailure() {
				notifyMsgSendFailure(tmpMsgId);
				FileLog.e(content + " - 发送失败");
			}
		});

	}

	private void onClickSend() {
		String text = mInputEt.getText().toString();
		// Empty input sends nothing; the box is cleared only after a send is started.
		if (!TextUtils.isEmpty(text)) {
			sendTextMsg(text);
			mInputEt.setText("");
		}
	}

	/**
	 * 显示软键盘
	 */
	private void showKeywordMethod(View v) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeywordMethod() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a window token, so with no focused view nothing is done.
		View view = getCurrentFocus();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mIsFront also follows window focus below, so anything taking focus from this window
		// makes it false.
		mIsFront = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set on every start, so returning to this screen names its uid again.
		CHAT_TO_UID = mChatToUID;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			mIsFront = true;
		} else {
			mIsFront = false;
		}
	}

	@Override
	public void onBackPressed() {
		// Runs the back button's click handler, which calls closeActivity, before the default back
		// handling.
		btn_pre.performClick();
		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		loadMsg();
	}

	@Override
	public void onLoadMore() {
		mListView.stopLoadMore();
	}

}
