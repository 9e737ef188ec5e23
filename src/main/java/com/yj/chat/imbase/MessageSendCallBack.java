package com.yj.chat.imbase;

import com.yj.chat.bean.ChatMessage;

public interface MessageSendCallBack{
	
	public void onSuccess(ChatMessage chatMsg);
	
	public void onFailure();
	
}
