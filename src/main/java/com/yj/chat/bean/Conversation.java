/*
 * Describes one conversation for a conversation list: the other participant, the signed-in user,
 * the last message's time and preview text, and an unread count. getConversation builds one from a
 * message: it takes the conversation id and time from the message, the current user id from
 * APPDataBridge, and sets the unread count to 0. The remaining members are plain getters and
 * setters, with empty-string and zero defaults.
 */
package com.yj.chat.bean;

import com.yj.chat.imbase.APPDataBridge;

/**
 * 当前会话的描述
 */
public class Conversation
{
	private String chatToUID = "";// 会话参与者非当前登陆用户的id
	private String chatToUName = "";
	private String myUID = "";// 当前登陆用户的id

	private long lastMsgTime = 0;// 给会话的最后一条消息的时间，便于更新会话列表
	private String lastMsgText = "";// 会话的最后一条消息的简单描述，便于更新会话列表
	private int unreadCount = 0;// 当前会话的未读消息数
	private String extension = "";// 扩展字段
	/** 会话id */
	private String conversationId = "";

	/**
	 * 根据给定消息创建会话，会话id取自该消息
	 */
	public static Conversation getConversation(ChatMessage message , String toUid,String toUname)
	{
		Conversation conv = new Conversation();
		conv.setChatToUID(toUid);
		// message must be non-null, since it is dereferenced here without a check.
		conv.setConversationId(message.getConvId());
		conv.setMyUID(APPDataBridge.getUserId());
		conv.setLastMsgTime(message.getSendTime());
		conv.setUnreadCount(0);
		conv.setChatToUName(toUname);
		// Only text messages use their content as the preview. Image and audio get fixed labels
		// ("picture", "voice"), and unknown keeps lastMsgText as its empty default.
		MessageType msgType = message.getMessageType();
		if (msgType == MessageType.text)
		{
			conv.setLastMsgText(message.getContent());
		}
		else if (msgType == MessageType.image)
		{
			conv.setLastMsgText("图片");
		}
		else if (msgType == MessageType.audio)
		{
			conv.setLastMsgText("语音");
		}
		return conv;
	}

	public String getChatToUID()
	{
		return chatToUID;
	}

	public void setChatToUID(String chatToUID)
	{
		this.chatToUID = chatToUID;
	}

	public String getChatToUName()
	{
		return chatToUName;
	}

	public void setChatToUName(String chatToUName)
	{
		this.chatToUName = chatToUName;
	}

	public String getMyUID()
	{
		return myUID;
	}

	public void setMyUID(String myUID)
	{
		this.myUID = myUID;
	}

	public long getLastMsgTime()
	{
		return lastMsgTime;
	}

	public void setLastMsgTime(long lastMsgTime)
	{
		this.lastMsgTime = lastMsgTime;
	}

	public String getLastMsgText()
	{
		return lastMsgText;
	}

	public void setLastMsgText(String lastMsgText)
	{
		this.lastMsgText = lastMsgText;
	}

	public int getUnreadCount()
	{
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount)
	{
		this.unreadCount = unreadCount;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String getConversationId()
	{
		return conversationId;
	}

	public void setConversationId(String conversationId)
	{
		this.conversationId = conversationId;
	}
}
