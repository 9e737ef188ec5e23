// Stand-in for com.avos.avoscloud.im.v2.AVIMMessage: it replaces the LeanCloud IM SDK's message base.
// The sender, conversation id, message id and timestamp are filled in by AVIMConversation.sendMessage.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessage {

	private String from;
	private String conversationId;
	private String messageId;
	private long timestamp;

	public String getFrom() {
		return from;
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getMessageId() {
		return messageId;
	}

	/** Server time of the send in milliseconds; 0 until sent. */
	public long getTimestamp() {
		return timestamp;
	}

	void setFrom(String from) {
		this.from = from;
	}

	void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * A new message of the same type and content, without the send fields: what a receiver's client
	 * decodes from the wire.
	 */
	protected abstract AVIMMessage copyContent();

	/** The copy a receiver gets: same content and send fields, its own object. */
	AVIMMessage copyForReceiver() {
		AVIMMessage copy = copyContent();
		copy.from = from;
		copy.conversationId = conversationId;
		copy.messageId = messageId;
		copy.timestamp = timestamp;
		return copy;
	}
}
