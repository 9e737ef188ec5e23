package com.yj.chat.imbase.leanimpl;

import android.os.AsyncTask;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.yj.chat.bean.ChatMessage;
import com.yj.chat.bean.Conversation;
import com.yj.chat.imbase.IMMain;
import com.yj.chat.ui.ChatActivity;

import java.util.Hashtable;
import java.util.Map;

/**
 *
 * 新消息的接收
 */
public class NewChatMessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {

	// 辨别该消息来自哪个会话，保存对应的未读消息数量
	public static Map<String, Integer> convMsgCount = new Hashtable<String, Integer>();


	// 消息的到达
	@Override
	public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
		handOnMessage(message, true);
	}

	// 消息回执，暂不处理
	@Override
	public void onMessageReceipt(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
	}

	private void handOnMessage(final AVIMTypedMessage message, final boolean isNewMsg) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				ChatMessage chatMsg = AVIMTypedMessageParser.parseToChatMessage(message);
				if (isNewMsg) {
					Conversation conv = AVIMTypedMessageParser.parseToConversation(message, message.getFrom()
							.equals(ChatActivity.CHAT_TO_UID));
					IMMain.getInstance().recieveNewMsg(chatMsg, conv);
				}
			}
		});
	}
}
