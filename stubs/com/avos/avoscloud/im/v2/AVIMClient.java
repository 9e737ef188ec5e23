// Stand-in for com.avos.avoscloud.im.v2.AVIMClient: it replaces the LeanCloud IM SDK and its server,
// which can't be had. Clients of this process are the IM: one client per id; open/close mark it
// online/offline; conversations are created and found by members (AVIMConversation,
// AVIMConversationQuery); a sent message goes to every other member's client, on the main thread,
// or waits until that client opens (offline messages). Every callback runs on the main thread.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {

	private static final Map<String, AVIMClient> sClients = new HashMap<String, AVIMClient>();
	/** Messages for members whose client was not open, by client id, oldest first. */
	private static final Map<String, List<AVIMMessage>> sOffline = new HashMap<String, List<AVIMMessage>>();
	private static AVIMClientEventHandler sEventHandler;

	private final String clientId;
	private volatile boolean isOpen = false;

	private AVIMClient(String clientId) {
		this.clientId = clientId;
	}

	/** The one client of this id in the process. */
	public static synchronized AVIMClient getInstance(String clientId) {
		AVIMClient client = sClients.get(clientId);
		if (client == null) {
			client = new AVIMClient(clientId);
			sClients.put(clientId, client);
		}
		return client;
	}

	/** Kept for the connection events; the in-process IM has no connection to lose. */
	public static void setClientEventHandler(AVIMClientEventHandler handler) {
		sEventHandler = handler;
	}

	public String getClientId() {
		return clientId;
	}

	/** Goes online; then the messages that waited for this client arrive. */
	public void open(final AVIMClientCallback callback) {
		if (TextUtils.isEmpty(clientId)) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.done(AVIMClient.this, new AVException("clientId is empty"));
				}
			});
			return;
		}
		List<AVIMMessage> waiting;
		synchronized (AVIMClient.class) {
			isOpen = true;
			waiting = sOffline.remove(clientId);
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.done(AVIMClient.this, null);
			}
		});
		if (waiting != null) {
			for (AVIMMessage message : waiting) {
				receive(message);
			}
		}
	}

	/** Goes offline; later messages for this id wait until it opens again. */
	public void close(final AVIMClientCallback callback) {
		synchronized (AVIMClient.class) {
			isOpen = false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.done(AVIMClient.this, null);
			}
		});
	}

	public AVIMConversationQuery getQuery() {
		return new AVIMConversationQuery(this);
	}

	/**
	 * Creates a conversation of the given members and this client. The attributes are not kept (the
	 * in-process server has no use for them).
	 */
	public void createConversation(List<String> members, Map<String, Object> attributes,
			final AVIMConversationCreatedCallback callback) {
		if (!isOpen) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.done(null, new AVException("client " + clientId + " is not open"));
				}
			});
			return;
		}
		List<String> all = new ArrayList<String>();
		if (members != null) {
			for (String member : members) {
				if (!all.contains(member)) {
					all.add(member);
				}
			}
		}
		if (!all.contains(clientId)) {
			all.add(clientId);
		}
		final AVIMConversation conv = AVIMConversation.create(all).bindTo(this);
		post(new Runnable() {
			@Override
			public void run() {
				callback.done(conv, null);
			}
		});
	}

	boolean isOpen() {
		return isOpen;
	}

	/** Hands a sent message to each member's client but the sender's. */
	static void deliver(AVIMMessage message, List<String> members) {
		for (String member : members) {
			if (member.equals(message.getFrom())) {
				continue;
			}
			getInstance(member).receive(message.copyForReceiver());
		}
	}

	/** On the main thread: to the registered handlers if open, else kept until the next open. */
	private void receive(final AVIMMessage message) {
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (AVIMClient.class) {
					if (!isOpen) {
						List<AVIMMessage> waiting = sOffline.get(clientId);
						if (waiting == null) {
							waiting = new ArrayList<AVIMMessage>();
							sOffline.put(clientId, waiting);
						}
						waiting.add(message);
						return;
					}
				}
				AVIMConversation conv = AVIMConversation.find(message.getConversationId());
				AVIMMessageManager.dispatch(message, conv == null ? null : conv.bindTo(AVIMClient.this),
						AVIMClient.this);
			}
		});
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
