package com.yj.chat.imbase;

import android.app.Activity;

import com.yj.chat.bean.ChatMessage;

public class IMHandler {

	public void onNewMessage(ChatMessage chatMsg) {
	}

	public void onNewUnreadMessage(ChatMessage chatMsg, int unreadCount) {
	}

	public void onUnreadMsgCountChange(int unreadCount) {
	}

	public void onChatAvatarClick(Activity act, String toUid) {
	}
}
