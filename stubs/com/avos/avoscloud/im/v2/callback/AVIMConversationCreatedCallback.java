// Stand-in for com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback: it replaces the LeanCloud IM SDK's callback
// for createConversation; the in-process IM calls done on the main thread (e == null on success).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;

public abstract class AVIMConversationCreatedCallback {

	public abstract void done(AVIMConversation conversation, AVException e);
}
