// Stand-in for com.avos.avoscloud.im.v2.AVIMConversation: it replaces the LeanCloud IM SDK's
// conversation. The in-process server keeps every conversation here (id, members, creation time);
// each client gets its own object bound to it, through which it sends.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AVIMConversation {

	/** The server's conversations, oldest first (not bound to a client). */
	private static final List<AVIMConversation> sAll = new ArrayList<AVIMConversation>();

	private final AVIMClient client;
	private final String conversationId;
	private final List<String> members;
	private final long createdAt;

	private AVIMConversation(AVIMClient client, String conversationId, List<String> members, long createdAt) {
		this.client = client;
		this.conversationId = conversationId;
		this.members = members;
		this.createdAt = createdAt;
	}

	public String getConversationId() {
		return conversationId;
	}

	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	/**
	 * Fills in sender, conversation id, a new message id and the timestamp on the message, answers
	 * the callback and passes the message to the other members.
	 */
	public void sendMessage(AVIMMessage message, final AVIMConversationCallback callback) {
		if (!client.isOpen()) {
			AVIMClient.post(new Runnable() {
				@Override
				public void run() {
					callback.done(new AVException("client " + client.getClientId() + " is not open"));
				}
			});
			return;
		}
		message.setFrom(client.getClientId());
		message.setConversationId(conversationId);
		message.setMessageId(newId());
		message.setTimestamp(System.currentTimeMillis());
		AVIMClient.post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
		AVIMClient.deliver(message, members);
	}

	long getCreatedAt() {
		return createdAt;
	}

	AVIMConversation bindTo(AVIMClient c) {
		return new AVIMConversation(c, conversationId, members, createdAt);
	}

	static synchronized AVIMConversation create(List<String> members) {
		AVIMConversation conv = new AVIMConversation(null, newId(), new ArrayList<String>(members),
				System.currentTimeMillis());
		sAll.add(conv);
		return conv;
	}

	static synchronized AVIMConversation find(String conversationId) {
		for (AVIMConversation conv : sAll) {
			if (conv.conversationId.equals(conversationId)) {
				return conv;
			}
		}
		return null;
	}

	/** Conversations having all the given members, newest first. */
	static synchronized List<AVIMConversation> findWithMembers(List<String> members) {
		List<AVIMConversation> found = new ArrayList<AVIMConversation>();
		for (int i = sAll.size() - 1; i >= 0; i--) {
			if (sAll.get(i).members.containsAll(members)) {
				found.add(sAll.get(i));
			}
		}
		return found;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
