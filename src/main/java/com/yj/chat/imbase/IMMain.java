package com.yj.chat.imbase;

import android.text.TextUtils;
import android.util.Log;

import com.yj.chat.bean.ChatMessage;
import com.yj.chat.bean.Conversation;
import com.yj.chat.bean.UserInfo;
import com.yj.chat.db.ChatMessageDbAdapter;
import com.yj.chat.db.ConversationDbAdapter;
import com.yj.chat.db.UserInfoDbAdapter;
import com.yj.chat.imbase.leanimpl.LeanIMImpl;
import com.yj.chat.ui.ChatActivity;
import com.yj.chat.ui.MsgMainActivity;

/**
 * IM基础 封装消息的收发等行为
 */
public abstract class IMMain {

	private static final String TAG = "IMMain";

	public static Integer UNREAD_IM_COUNT = 0;

	public static int LEAN_CLOUD = 1;
	public static int XMPP = 2;

	public static int IM_TYPE = 0;

	private static IMMain imMain = null;
	private static IMHandler mIMHandler = null;

	/**
	 * 初始化IM注册
	 * 
	 * @param imBaseType
	 */
	public static void init(int imBaseType) {
		if (imBaseType == LEAN_CLOUD) {
			IM_TYPE = LEAN_CLOUD;
			imMain = new LeanIMImpl();
		} else {
			IM_TYPE = XMPP;
		}
		imMain.doInit();
	}

	
	public static IMMain getInstance(){
		if (imMain == null){
			Log.e(TAG, "尚未初始化！");
		}
		return imMain;
	}
	
	public void registerNewMsgHandler(IMHandler newMsgHandler) {
		if (newMsgHandler != null) {
			mIMHandler = newMsgHandler;
		}
	}

	public abstract void doInit();
	public abstract void login();
	public abstract void logout();

	

	public void updateUnreadCount() {
		if (!TextUtils.isEmpty(APPDataBridge.getUserId())) {
			synchronized (UNREAD_IM_COUNT) {
				UNREAD_IM_COUNT = ConversationDbAdapter.getInstance()
						.getUnreadChatMsgAll(APPDataBridge.getUserId());
			}
			if (mIMHandler != null) {
				mIMHandler.onUnreadMsgCountChange(UNREAD_IM_COUNT);
			}
		}
	}

	/**
	 * 收到新消息
	 * 
	 * @param chatMsg
	 * @param conv
	 */
	public void recieveNewMsg(ChatMessage chatMsg, Conversation conv) {
		ChatMessageDbAdapter.getInstance().insertChatMessage(chatMsg);
		ConversationDbAdapter.getInstance().insertOrUpdate(conv);
		UserInfoDbAdapter.getInstance().insertOrUpdate(
				new UserInfo(chatMsg.getFrom(), chatMsg.getFromName(), chatMsg
						.getFromAvatar()));
		if (mIMHandler != null) {
			mIMHandler.onNewMessage(chatMsg);
		}
		MsgMainActivity.notifyNewIm();
		if (chatMsg.getFrom().equals(ChatActivity.CHAT_TO_UID)) {
			ChatActivity.notifyRecieveNewMsg(chatMsg);

		} else {
			UNREAD_IM_COUNT++;
			onRecieveNewMsg(chatMsg);
			if (mIMHandler != null) {
				mIMHandler.onNewUnreadMessage(chatMsg, UNREAD_IM_COUNT);
			}
		}
	}

	/**
	 * 接收到消息的提示
	 */
	public abstract void onRecieveNewMsg(ChatMessage chatMsg);

	/**
	 * 发送消息
	 */
	public abstract void sendMsg(ChatMessage chatMsg, MessageSendCallBack callBack);

	public void startAVIMConversation(String convId, String chatToUid) {
	}

	
	/**
	 * 获取IMHandler
	 * 
	 * @return
	 */
	public static IMHandler getmIMHandler() {
		return mIMHandler;
	}
}
