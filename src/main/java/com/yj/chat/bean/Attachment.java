package com.yj.chat.bean;

/**
 * 图片、语音消息的附件，按消息id存于附件表
 */
public class Attachment
{
	private String attKey;// 附件在服务器上的key
	private MessageType attType;
	private int width;
	private int height;
	private int draw;
	private float duration;// 语音时长
	private String msgId;
	private String localFilePath;
	private String extension;// 扩展字段

	public String getAttKey()
	{
		return attKey;
	}

	public void setAttKey(String attKey)
	{
		this.attKey = attKey;
	}

	public MessageType getAttType()
	{
		return attType;
	}

	public void setAttType(MessageType attType)
	{
		this.attType = attType;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getDraw()
	{
		return draw;
	}

	public void setDraw(int draw)
	{
		this.draw = draw;
	}

	public float getDuration()
	{
		return duration;
	}

	public void setDuration(float duration)
	{
		this.duration = duration;
	}

	public String getMsgId()
	{
		return msgId;
	}

	public void setMsgId(String msgId)
	{
		this.msgId = msgId;
	}

	public String getLocalFilePath()
	{
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath)
	{
		this.localFilePath = localFilePath;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}
}
