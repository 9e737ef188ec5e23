// Stand-in for com.avos.avoscloud.im.v2.MessageHandler: it replaces the LeanCloud IM SDK's message
// handler base; handlers are registered with AVIMMessageManager and called on the main thread.
package com.avos.avoscloud.im.v2;

public abstract class MessageHandler<T extends AVIMMessage> {

	/** A message reached the receiving client. */
	public abstract void onMessage(T message, AVIMConversation conversation, AVIMClient client);

	/** A delivery receipt for a message this client sent (the in-process IM sends none). */
	public abstract void onMessageReceipt(T message, AVIMConversation conversation, AVIMClient client);
}
