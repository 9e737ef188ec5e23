package com.yj.chat.bean;

public enum MessageType
{
	/**
	 * Names are stored as text in the attachment table and read back with valueOf, so renaming a
	 * constant breaks stored rows.
	 */
	unknown, text,// 文本消息
	image,// 图片消息
	audio;// 语音消息
}
