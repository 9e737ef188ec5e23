// Stand-in for com.avos.avoscloud.im.v2.AVIMConversationQuery: it replaces the LeanCloud IM SDK's
// conversation query, run against the in-process server's conversations (see AVIMConversation).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AVIMConversationQuery {

	private final AVIMClient client;
	private final List<String> members = new ArrayList<String>();
	private int limit = 10;
	private String descendingKey;

	AVIMConversationQuery(AVIMClient client) {
		this.client = client;
	}

	/** Only conversations whose members include all of these. */
	public AVIMConversationQuery containsMembers(List<String> userIds) {
		members.addAll(userIds);
		return this;
	}

	public AVIMConversationQuery limit(int limit) {
		this.limit = limit;
		return this;
	}

	/** "createdAt" is the one key the in-process server keeps; others leave newest first. */
	public AVIMConversationQuery orderByDescending(String key) {
		this.descendingKey = key;
		return this;
	}

	public void findInBackground(final AVIMConversationQueryCallback callback) {
		if (!client.isOpen()) {
			AVIMClient.post(new Runnable() {
				@Override
				public void run() {
					callback.done(null, new AVException("client " + client.getClientId() + " is not open"));
				}
			});
			return;
		}
		List<AVIMConversation> found = AVIMConversation.findWithMembers(members);
		if ("createdAt".equals(descendingKey)) {
			Collections.sort(found, new Comparator<AVIMConversation>() {
				@Override
				public int compare(AVIMConversation lhs, AVIMConversation rhs) {
					return lhs.getCreatedAt() < rhs.getCreatedAt() ? 1 : (lhs.getCreatedAt() > rhs.getCreatedAt() ? -1 : 0);
				}
			});
		}
		final List<AVIMConversation> result = new ArrayList<AVIMConversation>();
		for (int i = 0; i < found.size() && i < limit; i++) {
			result.add(found.get(i).bindTo(client));
		}
		AVIMClient.post(new Runnable() {
			@Override
			public void run() {
				callback.done(result, null);
			}
		});
	}
}
