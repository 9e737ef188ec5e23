package com.yj.chat.bean;

import com.yj.chat.imbase.APPDataBridge;

/**
 * 一条聊天消息
 */
public class ChatMessage
{
	/** 发送中 */
	public static final int SENDING = 0;
	/** 发送成功 */
	public static final int SEND_SUCCESS = 1;
	/** 发送失败 */
	public static final int SEND_FAILURE = 2;

	private String msgId = "";// 消息id，发送成功前为本地临时id
	private String convId = "";// 会话id
	private String from = "";// 发送者id
	private String to = "";// 接收者id
	private String content = "";// 文本内容
	private long sendTime = 0;// 发送时间（毫秒）
	private int sendStatus = SENDING;
	private MessageType messageType = MessageType.unknown;
	private Attachment attachment;// 图片、语音的附件
	private String fromName = "";// 发送者昵称
	private String fromAvatar = "";// 发送者头像

	public ChatMessage()
	{
	}

	/**
	 * 当前登陆用户发出的消息，发送时间为现在，状态为发送中
	 */
	public ChatMessage(String convId, String msgId, String to, MessageType messageType, String content)
	{
		this.convId = convId;
		this.msgId = msgId;
		this.to = to;
		this.messageType = messageType;
		this.content = content;
		this.from = APPDataBridge.getUserId();
		this.fromName = APPDataBridge.getUserName();
		this.fromAvatar = APPDataBridge.getAvatarURL();
		this.sendTime = System.currentTimeMillis();
		this.sendStatus = SENDING;
	}

	/**
	 * 消息所属的本地用户，即当前登陆用户
	 */
	public String getMyUID()
	{
		return APPDataBridge.getUserId();
	}

	public String getMsgId()
	{
		return msgId;
	}

	public void setMsgId(String msgId)
	{
		this.msgId = msgId;
	}

	public String getConvId()
	{
		return convId;
	}

	public void setConvId(String convId)
	{
		this.convId = convId;
	}

	public String getFrom()
	{
		return from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public String getTo()
	{
		return to;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public long getSendTime()
	{
		return sendTime;
	}

	public void setSendTime(long sendTime)
	{
		this.sendTime = sendTime;
	}

	public int getSendStatus()
	{
		return sendStatus;
	}

	public void setSendStatus(int sendStatus)
	{
		this.sendStatus = sendStatus;
	}

	public MessageType getMessageType()
	{
		return messageType;
	}

	public void setMessageType(MessageType messageType)
	{
		this.messageType = messageType;
	}

	public Attachment getAttachment()
	{
		return attachment;
	}

	public void setAttachment(Attachment attachment)
	{
		this.attachment = attachment;
	}

	public String getFromName()
	{
		return fromName;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}

	public String getFromAvatar()
	{
		return fromAvatar;
	}

	public void setFromAvatar(String fromAvatar)
	{
		this.fromAvatar = fromAvatar;
	}
}
