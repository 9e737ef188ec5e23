// Stand-in for com.avos.avoscloud.im.v2.AVIMMessageManager: it replaces the LeanCloud IM SDK's
// registry of message handlers; the in-process IM hands each received message to every handler
// registered for its class or a superclass.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.List;

public class AVIMMessageManager {

	private static final List<Class<? extends AVIMMessage>> sClasses = new ArrayList<Class<? extends AVIMMessage>>();
	private static final List<MessageHandler<?>> sHandlers = new ArrayList<MessageHandler<?>>();

	public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> clazz,
			MessageHandler<?> handler) {
		sClasses.add(clazz);
		sHandlers.add(handler);
	}

	/** Called on the main thread by the receiving client. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
		List<MessageHandler> handlers = new ArrayList<MessageHandler>();
		synchronized (AVIMMessageManager.class) {
			for (int i = 0; i < sClasses.size(); i++) {
				if (sClasses.get(i).isInstance(message)) {
					handlers.add(sHandlers.get(i));
				}
			}
		}
		for (MessageHandler handler : handlers) {
			handler.onMessage(message, conversation, client);
		}
	}
}
